/*
 * Walks the links between the entry screens: registration to login, login to the password reset
 * screen, back to login, and login to registration.
 */
package com.brilaza.registration;

import android.app.Activity;

import com.brilaza.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    @Test
    public void linksMoveBetweenRegistrationLoginAndReset() throws Exception {
        Activity registration = AppTestSupport.launch();
        AppTestSupport.clickText(registration, "Already registered? Sign in");
        // Following the link finishes the registration screen, so back does not return to it.
        assertTrue(registration.isFinishing());
        Activity login = AppTestSupport.next(registration);
        assertTrue(login instanceof LoginActivity);

        AppTestSupport.clickText(login, "Forgot password?");
        Activity reset = AppTestSupport.next(login);
        assertTrue(reset instanceof ForgotPasswordActivity);
        AppTestSupport.clickText(reset, "Remember your password? Sign in");
        // The reset screen's sign-in link finishes the reset screen. The login screen was not
        // finished when the reset screen opened, so its register link still works.
        assertTrue(reset.isFinishing());

        AppTestSupport.clickText(login, "New here? Register");
        assertTrue(login.isFinishing());
        assertTrue(AppTestSupport.next(login) instanceof RegistrationActivity);
    }
}
