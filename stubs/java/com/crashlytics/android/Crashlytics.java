/*
 * Stand-in for the Crashlytics crash-reporting kit (a hosted service, not served by any registry here).
 * The user it is told about goes to the log; no report leaves the device.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setUserName(String name) {
        Log.i("Crashlytics", "user name: " + name);
    }

    public static void setUserEmail(String email) {
        Log.i("Crashlytics", "user email: " + email);
    }
}
