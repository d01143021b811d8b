package com.brilaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brilaza.stub.ClinicServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the clinic server stand-in once for the test JVM and points ApiClient at it; launches the app from
 * MainActivity, follows the activities it starts, and runs the main looper in bounded steps while the server
 * answers (ultra-ptr's scroll animation keeps re-posting itself, so the looper is never idled outright).
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        // Retrofit and OkHttp tell Android by this name: Retrofit then hands its callbacks to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        if (System.getProperty("brilaza.api.url") == null) {
            System.setProperty("brilaza.api.url", ClinicServer.start(0).url());
        }
    }

    /** Starts the app from its launcher activity and returns the activity that it opens. */
    public static Activity launch() throws Exception {
        startServer();
        return next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Creates and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(() -> true);
        return activity;
    }

    /** Clicks the view that shows the given text, as a user taps a button that has no id. */
    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("views showing " + text, 1, found.size());
        found.get(0).performClick();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds and at least one and a half seconds
     * have passed on that clock, as for a user who waits for what is under way to end; fails after ten seconds.
     */
    public static void settle(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        for (int waited = 0; System.currentTimeMillis() < end; waited += 16) {
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (waited >= 1500 && condition.getAsBoolean() && looper.isIdle()) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) fail("timed out waiting for the app");
    }
}
