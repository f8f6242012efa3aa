/*
 * Lazily creates a single configuration provider and a single handler with double-checked locking.
 * Each volatile field is read first without a lock, then checked again inside a lock on the object
 * from ServiceLocator.getServiceLocatorClass(), so concurrent first calls build at most one
 * instance of each. The handler needs the configuration provider, so getComposeSpansHandler calls
 * the other getter while holding the same lock; this works because JVM monitors are reentrant.
 */
package ai.belmetor.apm.compose.compose_spans

import ai.belmetor.apm.compose.compose_spans.configuration.ComposeConfigurationProvider
import ai.belmetor.apm.compose.compose_spans.configuration.ComposeSpansConfigurationImpl
import ai.belmetor.apm.compose.compose_spans.handler.ComposeSpansDatabaseCache
import ai.belmetor.apm.compose.compose_spans.handler.ComposeSpansHandler
import ai.belmetor.apm.compose.compose_spans.model.transform.ComposeSpansContentValuesMapper
import ai.belmetor.apm.compose.compose_spans.model.transform.ComposeSpansCursorParser
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.compose.compose_spans.handler.ComposeSpansManager as ComposeSpansStore

/**
 * Builds the compose spans parts once their dependencies exist; until then each getter returns
 * null and the next call tries again.
 */
internal object ComposeSpansServiceLocator {
    /**
     * Volatile, so the unlocked first read sees an instance fully built by another thread.
     */
    @Volatile
    private var configurationProvider: ComposeConfigurationProvider? = null

    @Volatile
    private var handler: ComposeSpansHandler? = null

    fun getComposeSpansConfigurationProvider(): ComposeConfigurationProvider? =
        configurationProvider ?: synchronized(ServiceLocator.getServiceLocatorClass()) {
            configurationProvider ?: run {
                // The return leaves the function from inside synchronized; this releases the lock
                // and leaves the field null.
                val propertyFactory = ServiceLocator.getPropertyFactory() ?: return null
                val readOnceFactory = ServiceLocator.getPersistentPropertyFactory() ?: return null
                ComposeSpansConfigurationImpl(
                    ServiceLocator.getConfigurationProvider(),
                    ServiceLocator.getLimitConstraintApplier(),
                    propertyFactory,
                    readOnceFactory,
                ).also { configurationProvider = it }
            }
        }

    fun getComposeSpansHandler(): ComposeSpansHandler? =
        handler ?: synchronized(ServiceLocator.getServiceLocatorClass()) {
            handler ?: run {
                val databaseManager = ServiceLocator.getDatabaseManager() ?: return null
                val sessionCache = ServiceLocator.getSessionCache() ?: return null
                val configurations = getComposeSpansConfigurationProvider() ?: return null
                // ComposeSpansStore is the handler package's ComposeSpansManager, renamed at
                // import because this package has its own ComposeSpansManager.
                ComposeSpansStore(
                    ComposeSpansDatabaseCache(
                        databaseManager,
                        ComposeSpansContentValuesMapper(),
                        ComposeSpansCursorParser(),
                        ServiceLocator.getInternalLogger(),
                    ),
                    sessionCache,
                    configurations,
                    ServiceLocator.getInternalLogger(),
                ).also { handler = it }
            }
        }
}
