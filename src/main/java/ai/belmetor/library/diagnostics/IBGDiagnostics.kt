package ai.belmetor.library.diagnostics

import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * The SDK's self-diagnostics: non-fatal errors the SDK caught in itself, and counted SDK events.
 */
object IBGDiagnostics {
    private const val TAG = "BELMETOR-Diagnostics"

    @JvmStatic
    fun reportNonFatal(throwable: Throwable, message: String?) {
        BelmetorSDKLogger.e(TAG, "Non-fatal: ${message ?: ""}", throwable)
    }

    /**
     * Reports the non-fatal and also logs the message under the caller's tag.
     */
    @JvmStatic
    fun reportNonFatalAndLog(throwable: Throwable, message: String?, tag: String) {
        reportNonFatal(throwable, message)
        BelmetorSDKLogger.e(tag, message, throwable)
    }

    @JvmStatic
    fun logEvent(name: String) {
        logEventImmediately(name, 1)
    }

    @JvmStatic
    fun logEventImmediately(key: String, count: Int) {
        BelmetorSDKLogger.v(TAG, "SDK event $key x$count")
    }
}
