/*
 * Acts as the launch router: it starts crash reporting, registers the icon fonts and initializes
 * the Hawk store, then uses the saved login values to pick the first real screen. If the login
 * flag is set and both username and password are stored, it tags crash reports with the user and
 * logs a remembered login before opening the appointment list. Otherwise it opens registration. In
 * both cases the next screen starts a fresh task and this activity finishes.
 */
package com.brilaza;

import io.fabric.sdk.android.Fabric;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.orhanobut.hawk.Hawk;
import com.brilaza.appointments.AppointmentListActivity;
import com.brilaza.components.FontelloIconFontDescriptor;
import com.brilaza.registration.RegistrationActivity;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialModule;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        Iconify.with(new FontelloIconFontDescriptor()).with(new MaterialModule());

        // Hawk has to be built before any of the get calls below, because each of them reads from
        // it.
        Hawk.init(this).build();

        String username = Hawk.get("username", null);
        String password = Hawk.get("password", null);
        String email = Hawk.get("email", null);
        Boolean isLoggedIn = Hawk.get("isLoggedIn", false);

        boolean ignoreIsLoggedIn = false;

        // Email is optional, but username and password must both be stored, so the flag alone does
        // not skip registration.
        if (!ignoreIsLoggedIn && isLoggedIn && username != null && password != null) {
            Crashlytics.setUserName(username);
            if(email != null){
                Crashlytics.setUserEmail(email);
            }
            Answers.getInstance().logLogin(new LoginEvent().putMethod("Remembered").putSuccess(true));


            Intent appointmentActivity = new Intent(this, AppointmentListActivity.class);
            // Clearing the task removes this router and anything beneath it, so pressing Back from
            // the list exits instead of landing here again.
            appointmentActivity.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(appointmentActivity);
            finish();
        } else {

            Intent registrationIntent = new Intent(this, RegistrationActivity.class);
            registrationIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(registrationIntent);
            finish();
        }
    }
}
