package ai.belmetor.library.networkinterception.urlconnection.delegate

import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate

/**
 * The URL-connection delegate while the backend enables v2 interception for URL connections,
 * null otherwise (the connection then stays unwrapped).
 */
internal class UrlConnectionProviderImpl : Provider<NetworkInterceptorDelegate<*, *>?> {
    override fun invoke(): NetworkInterceptorDelegate<*, *>? {
        val configurations = NetworkInterceptionModule.getConfigurationProvider()
        return NetworkInterceptionModule.getUrlConnectionDelegate()
            .takeIf { configurations.isV2InterceptorEnabled(configurations.v2UrlConnectionInterceptorBEState) }
    }
}
