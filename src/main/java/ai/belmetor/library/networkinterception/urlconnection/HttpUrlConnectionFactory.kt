/*
 * Wraps a plain HTTP connection in an intercepting wrapper when an interceptor delegate is
 * available. On each call, create asks the provider for a delegate, and returns null if there is
 * none. Otherwise it nests the connection in an InterceptedUrlConnection that uses the module's
 * log processor, inside an HttpUrlConnectionWrapper. Any exception is reported to InstabugCore,
 * logged and turned into null, so callers must be ready to keep the unwrapped connection.
 */
package ai.belmetor.library.networkinterception.urlconnection

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

internal class HttpUrlConnectionFactory(
    private val interceptorDelegateProvider: Provider<NetworkInterceptorDelegate<*, *>?>
) : ParameterizedFactory<HttpUrlConnectionWrapper?, Pair<URL, URLConnection>> {

    override fun create(type: Pair<URL, URLConnection>): HttpUrlConnectionWrapper? = runCatching {
        // The provider is asked again on every call, so a delegate that later becomes available or
        // unavailable changes the result without rebuilding the factory.
        interceptorDelegateProvider.invoke()?.let { delegate ->
            val connection = type.second as HttpURLConnection
            HttpUrlConnectionWrapper(
                InterceptedUrlConnection(
                    type.first,
                    connection,
                    delegate,
                    NetworkInterceptionModule.getLogProcessor()
                )
            )
        }
    }.onFailure { e ->
        val errMsg = constructErrorMessage(null, e)
        // The error is both reported and logged, and then swallowed, so callers see only the null
        // return.
        InstabugCore.reportError(e, errMsg)
        BelmetorSDKLogger.e("BELMETOR-Core", errMsg, e)
    }.getOrNull()
}
