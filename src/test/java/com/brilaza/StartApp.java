/*
 * Runs the app's start as a Robolectric test meant for looking at, not for checking. It launches
 * through AppTestSupport, prints the landing activity's name and each visible text or hint in its
 * view tree, and saves a PNG of the decor view. The native graphics mode and the fixed screen
 * qualifiers make the drawing render at a set size.
 */
package com.brilaza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command, not a test: starts the clinic server stand-in, launches the app from MainActivity
 * under Robolectric, and prints the screen it lands on with its texts; the screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = AppTestSupport.launch();
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ", showing:");
        View root = screen.getWindow().getDecorView();
        print(root);
        // The bitmap takes the laid-out size of the decor view, so the PNG matches the screen the
        // qualifiers describe.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // The return comes before the walk over the children, so a hidden view's whole subtree is
        // skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty form fields still print their prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
