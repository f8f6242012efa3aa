package ai.belmetor.library.util.memory;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory helpers.
 */
public class MemoryUtils {

    /**
     * Whether the system reports that it is low on memory.
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }
}
