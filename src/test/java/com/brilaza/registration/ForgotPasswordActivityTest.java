/*
 * Drives the password reset screen, reached from the login screen. It checks the email locally
 * first, then shows a server refusal on the field, then shows a success dialog whose positive
 * button closes the screen.
 */
package com.brilaza.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.brilaza.AppTestSupport;
import com.brilaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.brilaza.registration.RegistrationActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void requestsAResetForTheDoctorsEmail() throws Exception {
        Activity login = LoginActivityTest.openLogin();
        AppTestSupport.clickText(login, "Forgot password?");
        ForgotPasswordActivity reset = AppTestSupport.next(login);
        TextView email = (TextView) reset.findViewById(R.id.email);

        // an empty or invalid email is flagged without a call
        reset.findViewById(R.id.email_sign_in_button).performClick();
        // An empty field is flagged as required before any format check.
        assertEquals(reset.getString(R.string.error_field_required), email.getError().toString());
        // This value has no '@', so the format check fails.
        type(reset, R.id.email, "grey.clinic.example");
        reset.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(reset.getString(R.string.error_invalid_email), email.getError().toString());
        // No dialog exists after either rejected input.
        assertNull(ShadowDialog.getLatestDialog());

        type(reset, R.id.email, "nobody@clinic.example");
        reset.findViewById(R.id.email_sign_in_button).performClick();
        AppTestSupport.settle(() -> email.getError() != null);
        // The error text is the server's failure message as sent, not a string resource.
        assertEquals("No account uses that email", email.getError().toString());

        type(reset, R.id.email, "grey@clinic.example");
        reset.findViewById(R.id.email_sign_in_button).performClick();
        AppTestSupport.settle(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // A success clears the error left on the field by the refused email.
        assertNull(email.getError());
        // The screen stays open while the dialog shows. It finishes only after the positive button
        // is pressed, which settle waits for.
        assertFalse(reset.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(reset::isFinishing);
    }
}
