package ai.belmetor.library.internal.device;

import android.content.Context;

/**
 * What kind of device the app runs on.
 */
public final class BelmetorDeviceProperties {
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private BelmetorDeviceProperties() {
    }

    /**
     * A tablet is a device whose smallest screen width is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }
}
