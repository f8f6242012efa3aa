/*
 * Gives network interceptors static, Java-callable access to ServiceLocator. It covers posting
 * logging work and fetching a sanitizer for each interceptor type by its numeric code.
 */
package ai.belmetor.apm.di

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.sanitization.Sanitizer

internal object InterceptorsServiceLocator {
    /**
     * Hands the runnable to ServiceLocator.postNetworkLog. The sanitizer properties below have no
     * backing field, so each read calls getSanitizer again.
     */
    @JvmStatic
    fun postNetworkLoggingTask(runnable: Runnable) {
        ServiceLocator.postNetworkLog(runnable)
    }

    // InterceptorType.OK_HTTP
    @JvmStatic
    val okHttpSanitizer: Sanitizer<APMNetworkLog?>
        get() = ServiceLocator.getSanitizer(1)

    // InterceptorType.HTTP_URL_CONNECTION
    @JvmStatic
    val httpUrlConnectionSanitizer: Sanitizer<APMNetworkLog?>
        get() = ServiceLocator.getSanitizer(2)

    // InterceptorType.GRPC
    @JvmStatic
    val grpcSanitizer: Sanitizer<APMNetworkLog?>
        get() = ServiceLocator.getSanitizer(3)

    // InterceptorType.APM_NETWORK_LOGGER
    @JvmStatic
    val apmNetworkLoggerSanitizer: Sanitizer<APMNetworkLog?>
        get() = ServiceLocator.getSanitizer(4)

    /**
     * Returns ServiceLocator's single Class object, so callers that synchronize on it share a
     * monitor with any code that locks that class.
     */
    @JvmStatic
    val apmServiceLocatorLock: Class<ServiceLocator>
        get() = ServiceLocator::class.java
}
