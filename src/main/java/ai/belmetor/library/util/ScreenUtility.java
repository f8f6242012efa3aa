/*
 * Reads an activity's window size and bottom navigation-bar inset. From Android R (API 30) on it
 * uses the window metrics API, and before that the default display's metrics. hasNavBar rests on
 * the inset alone.
 */
package ai.belmetor.library.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

/**
 * Sizes of an activity's window, in pixels.
 */
public class ScreenUtility {

    public static int getWindowWidth(Activity activity) {
        // From API 30 the current window's bounds are used; below it, the display size left to the
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        return metrics(activity, false).widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
        }
        return metrics(activity, false).heightPixels;
    }

    /**
     * The height the navigation bar takes at the bottom of the window, 0 without one.
     */
    public static int getBottomInsets(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            return windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.navigationBars()).bottom;
        }
        // Before API 30 the inset is the real display height less the app's usable height, e.g.
        // 2340 - 2208 = 132. A nav bar on the side changes only the width, so it gives 0, and max
        // keeps a negative difference at 0.
        return Math.max(0, metrics(activity, true).heightPixels - metrics(activity, false).heightPixels);
    }

    public static boolean hasNavBar(Activity activity) {
        return getBottomInsets(activity) > 0;
    }

    /**
     * real picks getRealMetrics, the full display; otherwise getMetrics, the area left to the app.
     */
    @SuppressWarnings("deprecation")
    private static DisplayMetrics metrics(Activity activity, boolean real) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (real) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }
}
