package ai.belmetor.library.networkinterception

import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import ai.belmetor.library.networkinterception.dispatch.NetworkLogDispatcher
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiverRegistry
import java.io.InputStream

/**
 * Service locator for network interception module.
 * This object provides centralized access to network interception services and components,
 * following the service locator pattern to manage dependencies.
 *
 * Provides access to:
 * - Network interception module services
 * - Network log processing and dispatching
 */
object NetworkInterceptionExternalServiceLocator {
    @JvmStatic
    val networkLogDispatcher: NetworkLogDispatcher get() = NetworkInterceptionModule.getLogDispatcher()

    @JvmStatic
    val networkLogReceiverRegistry: NetworkLogReceiverRegistry get() = NetworkInterceptionModule.getLogReceiverRegistry()

    @JvmStatic
    val networkLogProcessor: NetworkLogProcessor get() = NetworkInterceptionModule.DelegateProviders.getNetworkLogProcessor()

    @JvmStatic
    val configurationProvider: IBGNetworkInterceptionConfigurationProvider get() = NetworkInterceptionModule.getConfigurationProvider()

    @JvmStatic
    val grpcDelegateProvider: Provider<NetworkInterceptorDelegate<Any, Any>> get() = NetworkInterceptionModule.DelegateProviders.getGrpcDelegateProvider()

    /**
     * Every read goes through createLogListenerProvider.
     */
    @JvmStatic
    val manualSanitizerListenerProvider: Provider<NetworkLogListener?> get() = NetworkInterceptionModule.createLogListenerProvider()

    /**
     * Unlike the gRPC delegate typed on Any, this delegate is typed on InputStream.
     */
    @JvmStatic
    val okHttpDelegateProvider: Provider<NetworkInterceptorDelegate<InputStream, InputStream>> get() = NetworkInterceptionModule.DelegateProviders.getOkHttpDelegateProvider()
}
