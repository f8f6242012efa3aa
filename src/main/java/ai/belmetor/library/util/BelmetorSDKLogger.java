package ai.belmetor.library.util;

import android.util.Log;

/**
 * The SDK's Logcat logger. Every method takes the caller's tag; a null message is logged as "null".
 */
public final class BelmetorSDKLogger {

    private BelmetorSDKLogger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    /**
     * Logs a message meant for the SDK's own developers, at verbose level.
     */
    public static void p(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
