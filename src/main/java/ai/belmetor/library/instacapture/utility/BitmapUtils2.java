package ai.belmetor.library.instacapture.utility;

import android.app.Activity;

/**
 * Memory limits for screenshot bitmaps.
 */
public final class BitmapUtils2 {

    private BitmapUtils2() {
    }

    /**
     * The heap still free for this process, in bytes.
     */
    public static long getAllowedBitmapMemory(Activity activity) {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
