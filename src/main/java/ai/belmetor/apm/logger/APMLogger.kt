package ai.belmetor.apm.logger

import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * Static APM log calls for code that holds no [ai.belmetor.apm.logger.internal.InternalLogger].
 */
object APMLogger {
    private const val TAG = "BELMETOR-APM"

    @JvmStatic
    fun logSDKError(message: String, throwable: Throwable) = BelmetorSDKLogger.e(TAG, message, throwable)

    @JvmStatic
    fun logSDKWarning(message: String) = BelmetorSDKLogger.w(TAG, message)

    /** Logged only to the SDK's private channel. */
    @JvmStatic
    fun logSDKProtected(message: String) = BelmetorSDKLogger.p(TAG, message)

    @JvmStatic
    fun e(message: String) = BelmetorSDKLogger.e(TAG, message)

    @JvmStatic
    fun w(message: String) = BelmetorSDKLogger.w(TAG, message)

    @JvmStatic
    fun i(message: String) = BelmetorSDKLogger.i(TAG, message)

    @JvmStatic
    fun d(message: String) = BelmetorSDKLogger.d(TAG, message)
}
