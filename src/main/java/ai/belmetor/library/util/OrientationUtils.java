/*
 * Reports whether a context's current configuration is landscape; any other orientation value,
 * such as undefined, counts as not landscape.
 */
package ai.belmetor.library.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen orientation of a context.
 */
public final class OrientationUtils {
    private OrientationUtils() {
    }

    public static boolean isInLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
