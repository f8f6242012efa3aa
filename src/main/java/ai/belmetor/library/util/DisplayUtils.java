package ai.belmetor.library.util;

import android.app.Activity;

/**
 * Sizes of the screen an activity is shown on.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * The height of the activity's window bounds, in pixels.
     */
    public static int getDisplayHeightInPx(Activity activity) {
        return activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
    }
}
