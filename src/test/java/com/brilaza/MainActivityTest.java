/*
 * Checks where launch leads. With nothing stored, the app opens registration. Once the logged-in
 * flag, a username and a password are in Hawk, it opens the appointment list and logs a
 * remembered, successful login under the Answers tag.
 */
package com.brilaza;

import android.app.Activity;

import com.brilaza.appointments.AppointmentListActivity;
import com.brilaza.registration.RegistrationActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsRegistrationWithoutStoredLoginAndTheListWithOne() throws Exception {
        assertTrue(AppTestSupport.launch() instanceof RegistrationActivity);

        // Hawk must be initialised before the puts; the second launch reads these values to skip
        // registration.
        Hawk.init(RuntimeEnvironment.getApplication()).build();
        Hawk.put("isLoggedIn", true);
        Hawk.put("username", "drgrey");
        Hawk.put("password", "Clinic#2024");
        Activity next = AppTestSupport.launch();
        assertTrue(next instanceof AppointmentListActivity);
        assertTrue(ShadowLog.getLogsForTag("Answers").stream()
                .anyMatch(log -> log.msg.equals("LoginEvent{method=Remembered, success=true}")));
    }
}
