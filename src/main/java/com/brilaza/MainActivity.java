package com.brilaza;

import a.a.a.a.c_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.p;
import com.a.a.a_2;
import com.b.a.j;
import com.b.a.k;
import com.b.a.n;
import com.brilaza.appointments.AppointmentListActivity;
import com.brilaza.components.FontelloIconFontDescriptor;
import com.brilaza.registration.RegistrationActivity;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialModule;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c_2.a(this, new a_2());
        setContentView(R.layout.activity_main);

        Iconify.with(new FontelloIconFontDescriptor()).with(new MaterialModule());

        j.a(this)
                .a(k.a_2.MEDIUM)
                .a(k.a(this))
                .a(n.FULL)
                .i();

        String username = j.b("username", null);
        String password = j.b("password", null);
        String email = j.b("email", null);
        Boolean isLoggedIn = j.b("isLoggedIn", false);

        boolean ignoreIsLoggedIn = false;

        if (!ignoreIsLoggedIn && isLoggedIn && username != null && password != null) {
            a_2.a(username);
            if(email != null){
                a_2.b(email);
            }
            com.a.a.a.a_2.c().a(new p().a("Remembered").a(true));


            Intent appointmentActivity = new Intent(this, AppointmentListActivity.class);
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
