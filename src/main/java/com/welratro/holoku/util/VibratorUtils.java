/*
 * Static vibration helpers that act only while haptic feedback is enabled in Preferences.
 * initialize must run once before either vibrate method, since both use the stored system
 * vibrator.
 */
package com.welratro.holoku.util;

import android.content.Context;
import android.os.Vibrator;
import android.support.annotation.NonNull;

import com.welratro.holoku.Preferences;

public final class VibratorUtils {

    private static Vibrator sVibrator;

    private VibratorUtils() {
        throw new AssertionError("Utility class; do not instantiate.");
    }

    public static void initialize(@NonNull final Context context) {
        // The service is looked up through the application context, so no shorter-lived context is
        // kept.
        sVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrate(long milliseconds) {
        if (Preferences.isHapticFeedbackEnabled()) {
            sVibrator.vibrate(milliseconds);
        }
    }

    /**
     * repeat is passed straight to Vibrator.vibrate, where -1 plays the pattern once.
     */
    public static void vibrate(@NonNull long[] pattern, int repeat) {
        if (Preferences.isHapticFeedbackEnabled()) {
            sVibrator.vibrate(pattern, repeat);
        }
    }

}
