package ai.belmetor.library.networkinterception.okhttp.delegate

import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import java.io.InputStream

/**
 * The OkHttp delegate: OkHttp bodies are read as streams, checked by the OkHttp validators.
 */
internal class OkHttpProviderImpl : Provider<NetworkInterceptorDelegate<InputStream, InputStream>> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): NetworkInterceptorDelegate<InputStream, InputStream> =
        NetworkInterceptionModule.getInterceptorDelegate() as NetworkInterceptorDelegate<InputStream, InputStream>
}
