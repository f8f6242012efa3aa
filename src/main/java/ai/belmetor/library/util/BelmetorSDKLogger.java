package ai.belmetor.library.util;

import ai.belmetor.library.logging.disklogs.DiskLogsManager;

import android.util.Log;

/**
 * The SDK's Logcat logger. Every method takes the caller's tag; a null message is logged as "null".
 * Once the SDK is built, the lines also go to its disk logs.
 */
public final class BelmetorSDKLogger {

    private static volatile DiskLogsManager diskLogsManager;

    private BelmetorSDKLogger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
        toDisk("v", tag, msg, false);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        toDisk("d", tag, msg, false);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        toDisk("i", tag, msg, false);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        toDisk("w", tag, msg, false);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        toDisk("e", tag, msg, false);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
        toDisk("e", tag, msg + (throwable != null ? ": " + throwable : ""), false);
    }

    /**
     * Logs a message meant for the SDK's own developers, at verbose level.
     */
    public static void p(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
        toDisk("p", tag, msg, true);
    }

    public static void setDiskLogsManager(DiskLogsManager manager) {
        diskLogsManager = manager;
    }

    private static void toDisk(String level, String tag, String msg, boolean detailed) {
        DiskLogsManager manager = diskLogsManager;
        if (manager == null) {
            return;
        }
        if (detailed) {
            manager.writeDetailedLog(level, String.valueOf(msg), tag, System.currentTimeMillis());
        } else {
            manager.writeLog(level, String.valueOf(msg), tag, System.currentTimeMillis());
        }
    }
}
