/*
 * Answers which network interception and related features are switched on, by combining two
 * configuration sources: an optional interception configuration from ServiceLocator and a core
 * configuration provider from the external locator. The getters fetch both sources again on each
 * call, so results follow the current configuration rather than a cached snapshot. When the
 * optional configuration is null, every check that reads it returns false.
 */
package ai.belmetor.apm.networking

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networkinterception.configuration.NetworkInterceptionConfiguration
import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider

internal object ApmNetworkInterceptorHelper {
    @JvmStatic
    val isPluginFlagEnabled = false

    private val coreNetworkInterceptionConfiguration: IBGNetworkInterceptionConfigurationProvider
        get() = NetworkInterceptionExternalServiceLocator.configurationProvider

    private val networkInterceptionConfigurationProvider: NetworkInterceptionConfiguration?
        get() = ServiceLocator.getNetworkInterceptionConfiguration()

    @JvmStatic
    fun isGraphQlEnabled(): Boolean {
        return ServiceLocator.getConfigurationProvider().isGraphQlEnabled
    }

    @JvmStatic
    fun isGrpcInterceptionEnabled(): Boolean {
        // Requires both the non-CP platform check and the gRPC v1 check; either one false disables
        // it.
        val v1Enabled = networkInterceptionConfigurationProvider?.isEnabledForNonCpPlatform() == true
        return v1Enabled && isGrpcV1InterceptionEnabled
    }

    private val isGrpcV1InterceptionEnabled: Boolean
        get() {
            val configuration = coreNetworkInterceptionConfiguration
            // Each v1 check passes the matching backend state into the same core-provider method,
            // so all client types follow one rule.
            return configuration.isV1InterceptorEnabled(configuration.v2GrpcInterceptorBEState)
        }

    @JvmStatic
    fun isNativeInterceptionEnabled(): Boolean {
        // Depends only on the platform check, with no v1 interceptor condition.
        return networkInterceptionConfigurationProvider?.isEnabledForNonCpPlatform() ?: false
    }

    @JvmStatic
    fun isOkHttpInterceptionEnabled(): Boolean {
        // Unlike gRPC and URLConnection, OkHttp skips the platform check and depends only on the
        // core v1 state.
        return isOkHttpV1InterceptionEnabled
    }

    private val isOkHttpV1InterceptionEnabled: Boolean
        get() {
            val configuration = coreNetworkInterceptionConfiguration
            return configuration.isV1InterceptorEnabled(configuration
                            .v2OkHttpInterceptorBEState)
        }

    @JvmStatic
    val isUrlConnectionInterceptionEnabled: Boolean
        get() {
            val v1Enabled = networkInterceptionConfigurationProvider?.isEnabledForNonCpPlatform() == true
            return v1Enabled && isUrlConnectionV1InterceptionEnabled
        }

    private val isUrlConnectionV1InterceptionEnabled: Boolean
        get() {
            val configuration = coreNetworkInterceptionConfiguration
            return configuration.isV1InterceptorEnabled(configuration
                            .v2UrlConnectionInterceptorBEState)
        }

    fun isNetworkSpansEnabled(): Boolean {
        // Spans need the spans flag plus OkHttp v1 interception, not the platform check.
        val v1Enabled = networkInterceptionConfigurationProvider?.isNetworkSpansEnabled() == true
        return v1Enabled && isOkHttpV1InterceptionEnabled
    }
}
