package ai.belmetor.library.util;

import ai.belmetor.library.util.overairversion.OverAirVersionHandlerFactory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

/**
 * Facts about the device and the app the SDK reports with its data.
 */
public class DeviceStateProvider {

    private static final String UNKNOWN = "Unknown";

    /**
     * The app's version name with its version code, e.g. "1.2 (12)", and the over-the-air version's
     * suffix when one is set (e.g. "1.2 (12)+codepush:v3"); "Unknown" when unreadable.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return OverAirVersionHandlerFactory.appendStoredVersion(info.versionName + " (" + info.getLongVersionCode() + ")");
        } catch (PackageManager.NameNotFoundException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Could not read the app version", e);
            return UNKNOWN;
        }
    }

    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The device's total memory in MB, or -1 when unreadable.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager activityManager =
                context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return -1;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024 * 1024);
    }

    /**
     * The size in bytes of the storage that holds the app's data.
     */
    public static long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
