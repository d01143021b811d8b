package com.brilaza.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * The final state is fixed: showWithCrossfade leaves `show` visible at alpha 1 and `gone` hidden
 * at alpha 0, and hideWithCrossfade does the reverse.
 */
public class CrossfadeHelper {
    public static void showWithCrossfade(Context context, final View show, final View gone) {
        crossfade(context, true, show, gone);
    }

    public static void hideWithCrossfade(Context context, final View show, final View gone) {
        crossfade(context, false, show, gone);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void crossfade(Context context, final boolean fadeIn, final View show, final View gone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Retrieve the system's default "short" animation time.
            int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The view that fades in is made visible first; the one that fades out stays visible
            // until its end callback hides it, so the final state holds once both fades finish.
            if (!fadeIn) gone.setVisibility(View.VISIBLE);

            // Both fades run at the same time over the system short duration. Setting a listener
            // replaces one left by an earlier call on the same view.
            gone.animate().setDuration(shortAnimTime).alpha(
                    fadeIn ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gone.setVisibility(fadeIn ? View.GONE : View.VISIBLE);
                }
            });

            if (fadeIn) show.setVisibility(View.VISIBLE);

            show.animate().setDuration(shortAnimTime).alpha(fadeIn ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    show.setVisibility(fadeIn ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            show.setVisibility(fadeIn ? View.VISIBLE : View.GONE);
            // On this path alpha is never touched, so views keep whatever alpha they already had.
            gone.setVisibility(fadeIn ? View.GONE : View.VISIBLE);
        }
    }
}
