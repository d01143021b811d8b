/*
 * Stand-in for the Fabric SDK's entry point (crash reporting and analytics service, not served by any registry
 * here). It only remembers that the kits were started; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }
}
