/*
 * Wraps an HTTPS connection in an intercepting wrapper, in the same way as the plain HTTP factory.
 * It takes a fresh delegate from the provider on each call and returns null if there is none.
 * Otherwise it nests the connection in a SecureUrlConnection, inside an HttpsUrlConnectionWrapper,
 * so the HTTPS-only accessors stay reachable. Failures are reported, logged and returned as null.
 */
package ai.belmetor.library.networkinterception.urlconnection

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

internal class HttpsUrlConnectionFactory(
    private val interceptorDelegateProvider: Provider<NetworkInterceptorDelegate<*, *>?>
) : ParameterizedFactory<HttpsUrlConnectionWrapper?, Pair<URL, URLConnection>> {

    override fun create(type: Pair<URL, URLConnection>): HttpsUrlConnectionWrapper? = runCatching {
        interceptorDelegateProvider.invoke()?.let { delegate ->
            val connection = type.second as HttpsURLConnection
            HttpsUrlConnectionWrapper(
                SecureUrlConnection(
                    type.first,
                    connection,
                    delegate,
                    NetworkInterceptionModule.getLogProcessor()
                )
            )
        }
    }.onFailure { e ->
        val errMsg = constructErrorMessage(null, e)
        InstabugCore.reportError(e, errMsg)
        BelmetorSDKLogger.e("BELMETOR-Core", errMsg, e)
    }.getOrNull()
}
