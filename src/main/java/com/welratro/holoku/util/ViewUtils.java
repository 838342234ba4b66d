/*
 * Static view helpers. One removes a global layout listener using the method name suited to the
 * running Android version. The others report screen orientation from the application context
 * stored by initialize, which must be called before isLandscape or isPortrait.
 */
package com.welratro.holoku.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.ViewTreeObserver;

public final class ViewUtils {

    private static Context sContext;

    private ViewUtils() {
        throw new AssertionError("Utility class; do not instantiate.");
    }

    public static void initialize(@NonNull final Context context) {
        sContext = context.getApplicationContext();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeGlobalLayoutListener(@NonNull final ViewTreeObserver viewTreeObserver,
                                                  @NonNull final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases offer only
        // the removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
        else {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

    public static boolean isLandscape() {
        return sContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        // Any orientation other than landscape, including undefined or square, counts as portrait.
        return !ViewUtils.isLandscape();
    }

}
