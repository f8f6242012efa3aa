/*
 * Lazily builds and caches one external compose configuration provider using double-checked
 * locking: a volatile read first, then a recheck inside the lock. Creation depends on the compose
 * spans configuration provider, and while that is null nothing is cached, so every later call
 * retries.
 */
package ai.belmetor.apm.compose.external_compose

import ai.belmetor.apm.compose.compose_spans.ComposeSpansServiceLocator
import ai.belmetor.apm.di.ServiceLocator

/**
 * Service locator for providing instances related to external compose.
 */
internal object ExternalComposeServiceLocator {
    @Volatile
    private var _configurationProvider: ExternalComposeConfigurationProvider? = null

    private fun createConfigurationsProvider(): ExternalComposeConfigurationProvider? {
        val composeSpansConfigurationProvider = ComposeSpansServiceLocator.getComposeSpansConfigurationProvider()
        return if (composeSpansConfigurationProvider != null) {
            val provider = DefaultExternalComposeConfigurationProvider(composeSpansConfigurationProvider)
            _configurationProvider = provider
            provider
        } else null
    }

    /**
     * Locks on the object returned by ServiceLocator.getServiceLocatorClass(), so creation here
     * shares that monitor with any other code synchronizing on it.
     */
    fun getConfigurationProvider(): ExternalComposeConfigurationProvider? = _configurationProvider ?: synchronized(
        ServiceLocator.getServiceLocatorClass(),
    ) {
        _configurationProvider ?: createConfigurationsProvider()
    }
}
