/*
 * Tests the login screen reached from registration's sign-in link. It covers the local field
 * checks, a refused login, and a successful login that saves the credentials with Hawk, starts the
 * appointment list and finishes the login screen.
 */
package com.brilaza.registration;

import android.app.Activity;
import android.widget.TextView;

import com.brilaza.AppTestSupport;
import com.brilaza.R;
import com.brilaza.appointments.AppointmentListActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brilaza.registration.RegistrationActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Starts the app and follows registration's "sign in" link to the login screen. */
    static LoginActivity openLogin() throws Exception {
        Activity registration = AppTestSupport.launch();
        AppTestSupport.clickText(registration, "Already registered? Sign in");
        // ForgotPasswordActivityTest also calls this method, so it stays static and
        // package-private.
        return AppTestSupport.next(registration);
    }

    @Test
    public void refusesAWrongPasswordThenLogsInAndOpensTheList() throws Exception {
        LoginActivity login = openLogin();
        TextView username = (TextView) login.findViewById(R.id.username);
        TextView password = (TextView) login.findViewById(R.id.password);

        // checked before any call: a required username and the password length rule
        type(login, R.id.password, "abc");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_field_required), username.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());

        type(login, R.id.username, "drgrey");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // settle waits until the reply puts an error on the username field. The message is the
        // server's text, not a resource.
        AppTestSupport.settle(() -> username.getError() != null);
        assertEquals("Incorrect username or password", username.getError().toString());
        // A refused login leaves no isLoggedIn entry in Hawk.
        assertNull(Hawk.get("isLoggedIn"));

        type(login, R.id.password, "Clinic#2024");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // peekNextStartedActivity leaves the started intent queued, so getNextStartedActivity can
        // read it on the next line.
        AppTestSupport.settle(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(AppointmentListActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After a successful login, Hawk holds the login flag and the username and password as
        // typed.
        assertEquals(true, Hawk.get("isLoggedIn"));
        assertEquals("drgrey", Hawk.get("username"));
        assertEquals("Clinic#2024", Hawk.get("password"));
        // The login screen finishes after starting the list, so back does not return to it.
        assertTrue(login.isFinishing());
    }
}
