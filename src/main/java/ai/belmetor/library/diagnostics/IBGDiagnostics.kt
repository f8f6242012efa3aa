package ai.belmetor.library.diagnostics

import ai.belmetor.library.diagnostics.nonfatals.di.NonFatalsServiceLocator
import ai.belmetor.library.diagnostics.sdkEvents.di.SdkEventsServiceLocator
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * The SDK's self-diagnostics: non-fatal errors the SDK caught in itself, and counted SDK events.
 */
object IBGDiagnostics {
    private const val TAG = "BELMETOR-Diagnostics"

    /**
     * Logs the non-fatal and, when the SDK's own code reported it, stores it in the diagnostics
     * database.
     */
    @JvmStatic
    fun reportNonFatal(throwable: Throwable, message: String?) {
        BelmetorSDKLogger.e(TAG, "Non-fatal: ${message ?: ""}", throwable)
        if (!containsBelmetorCaller(Thread.currentThread().stackTrace)) return
        NonFatalsServiceLocator.getNonFatalsHandler()?.reportNonFatal(throwable, message)
    }

    /**
     * Reports the non-fatal and also logs the message under the caller's tag.
     */
    @JvmStatic
    fun reportNonFatalAndLog(throwable: Throwable, message: String?, tag: String) {
        reportNonFatal(throwable, message)
        BelmetorSDKLogger.e(tag, message, throwable)
    }

    /**
     * Counts the event once; the count is stored when the next session starts.
     */
    @JvmStatic
    fun logEvent(name: String) {
        SdkEventsServiceLocator.sdkEventsHandler.logEvent(name)
    }

    @JvmStatic
    fun logEventImmediately(key: String, count: Int) {
        SdkEventsServiceLocator.sdkEventsHandler.logEventImmediately(key, count)
    }
}
