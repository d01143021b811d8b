/*
 * Runs the three-step registration from launch to the appointment list. It also provides the text
 * and type helpers that the other screen tests import statically. Wherever a reply is awaited, the
 * test uses settle until a view or text of the next state appears. A rule break found on the
 * device is read right after the click.
 */
package com.brilaza.registration;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilaza.AppTestSupport;
import com.brilaza.R;
import com.brilaza.appointments.AppointmentListActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Test
    public void registersThroughTheThreeStepsAndOpensTheList() throws Exception {
        Activity activity = AppTestSupport.launch();

        // step 1: the server's error shows on the form, then a filled form moves on
        activity.findViewById(R.id.next_button).performClick();
        // Next was clicked with every field empty. The errors view shows only one message, the one
        // for the name.
        AppTestSupport.settle(() -> text(activity, R.id.registration_errors).length() > 0);
        assertEquals("The name is required", text(activity, R.id.registration_errors));
        type(activity, R.id.name, "Dr. Ann Lee");
        type(activity, R.id.office_phone, "555-0100");
        type(activity, R.id.email, "lee@clinic.example");
        activity.findViewById(R.id.next_button).performClick();
        // The state spinner exists only once the second step has replaced the first in the
        // activity.
        AppTestSupport.settle(() -> activity.findViewById(R.id.state) != null);

        // step 2: the choices come from step 1's answer
        Spinner state = (Spinner) activity.findViewById(R.id.state);
        // The spinner holds three state choices, as sent in the first step's reply, and the third
        // is picked.
        assertEquals(3, state.getCount());
        state.setSelection(2);
        activity.findViewById(R.id.next_button).performClick();
        // The username field appears only once the third step is showing.
        AppTestSupport.settle(() -> activity.findViewById(R.id.username) != null);

        // step 3: a rule break is flagged on its field without a call, then the account is created
        type(activity, R.id.username, "annlee");
        type(activity, R.id.password, "annlee#2024");
        activity.findViewById(R.id.next_button).performClick();
        EditText password = (EditText) activity.findViewById(R.id.password);
        // The error is read straight after the click, with no settle.
        assertEquals(activity.getString(R.string.error_password_contains_username), password.getError().toString());
        type(activity, R.id.password, "Lee#clinic7");
        type(activity, R.id.password_confirm, "Lee#clinic7");
        ((CheckBox) activity.findViewById(R.id.terms)).setChecked(true);
        // Clicking the terms label starts a view intent for tos_link. getNextStartedActivity takes
        // that intent off the queue, so the later peek sees only the start of the list.
        AppTestSupport.clickText(activity, "Terms of service");
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(activity.getString(R.string.tos_link), terms.getDataString());
        activity.findViewById(R.id.next_button).performClick();
        AppTestSupport.settle(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointmentListActivity.class.getName(), next.getComponent().getClassName());
        // The successful submit clears the earlier contains-username error.
        assertNull(password.getError());
        // The new account is saved with Hawk as the login flag, username, password and email.
        assertEquals(true, Hawk.get("isLoggedIn"));
        assertEquals("annlee", Hawk.get("username"));
        assertEquals("Lee#clinic7", Hawk.get("password"));
        assertEquals("lee@clinic.example", Hawk.get("email"));
        // Registration finishes after starting the list.
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the text of the TextView with that id. It throws a NullPointerException if the
     * current layout has no view with that id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the field's whole text in one call, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
