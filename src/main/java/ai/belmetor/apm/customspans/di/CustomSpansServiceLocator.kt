/*
 * Builds the custom spans components on demand and keeps them for reuse. The configuration and the
 * database handler come from null-retrying lazy delegates. The manager is assembled from both plus
 * the session cache, so it stays unavailable until all three can be obtained. The delegates and
 * the manager getter all lock on the same ServiceLocator class object, so creation of the cached
 * components is serialised. The configuration parser and the sessions mapper are not cached, and
 * each call builds a new one.
 */
package ai.belmetor.apm.customspans.di

import ai.belmetor.apm.customspans.configuration.CustomSpansConfiguration
import ai.belmetor.apm.customspans.configuration.CustomSpansConfigurationImpl
import ai.belmetor.apm.customspans.configuration.CustomSpansConfigurationParser
import ai.belmetor.apm.customspans.handler.CustomSpanCacheHandler
import ai.belmetor.apm.customspans.handler.CustomSpansDbHandler
import ai.belmetor.apm.customspans.manager.CustomSpanManager
import ai.belmetor.apm.customspans.manager.CustomSpanReporter
import ai.belmetor.apm.customspans.mapper.CustomSpanContentValuesMapper
import ai.belmetor.apm.customspans.mapper.CustomSpanCursorParser
import ai.belmetor.apm.customspans.mapper.CustomSpansMapper
import ai.belmetor.apm.customspans.session.CustomSpansSessionJsonFiller
import ai.belmetor.apm.customspans.validation.CustomSpanNameValidator
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper
import ai.belmetor.library.AppLaunchIDProvider
import ai.belmetor.library.util.nullRetryLazy

/**
 * Creates and caches the Custom Spans runtime components.
 */
internal object CustomSpansServiceLocator {

    /**
     * Read outside the lock by the manager getter, so it must be volatile: without that, one
     * thread may not see an instance another thread published inside the synchronized block.
     */
    @Volatile
    private var cachedManager: CustomSpanReporter? = null

    /**
     * Uses the same delegate as the handler, so it stays null, and is tried again, while the
     * property factory is missing.
     */
    val configuration: CustomSpansConfiguration? by nullRetryLazy(ServiceLocator.getServiceLocatorClass()) {
        val preferencesConfiguration = ServiceLocator.getPropertyFactory()
            ?: return@nullRetryLazy null
        CustomSpansConfigurationImpl(
            apmConfig = ServiceLocator.getConfigurationProvider(),
            limitApplier = ServiceLocator.getLimitConstraintApplier(),
            preferencePropertyFactory = preferencesConfiguration
        )
    }

    /**
     * Null when no database manager exists yet; a null result is not stored, so a later access
     * tries again.
     */
    val handler: CustomSpanCacheHandler? by nullRetryLazy(ServiceLocator.getServiceLocatorClass()) {
        val databaseManager = ServiceLocator.getDatabaseManager()
            ?: return@nullRetryLazy null
        CustomSpansDbHandler(
            databaseManager = databaseManager,
            logger = ServiceLocator.getInternalLogger(),
            contentValuesMapper = CustomSpanContentValuesMapper(),
            parser = CustomSpanCursorParser(),
            appLaunchIdProvider = AppLaunchIDProvider
        )
    }

    /**
     * Lets Java callers read the manager as a static getter on this object.
     */
    @JvmStatic
    val manager: CustomSpanReporter?
        get() = cachedManager ?: synchronized(ServiceLocator.getServiceLocatorClass()) {
            // The second check under the lock stops two threads from both building a manager. A
            // null from createManager is not stored, so the next access attempts creation again.
            cachedManager ?: createManager()?.also { cachedManager = it }
        }

    private fun createManager(): CustomSpanReporter? {
        val customSpansConfiguration = configuration
        val sessionCache = ServiceLocator.getSessionCache()
        val customSpansCache = handler
        // All three are required. For example, if no database manager exists yet, the handler is
        // null and the whole manager is null until a later access.
        if (customSpansConfiguration == null || sessionCache == null || customSpansCache == null) return null

        return CustomSpanManager(
            configProvider = customSpansConfiguration,
            apmConfigProvider = ServiceLocator.getConfigurationProvider(),
            sessionHandler = ServiceLocator.getSessionHandler(),
            cacheHandler = customSpansCache,
            metaDataCacheHandler = sessionCache,
            validator = CustomSpanNameValidator(
                logger = ServiceLocator.getInternalLogger(),
                configProvider = customSpansConfiguration
            ),
            logger = ServiceLocator.getInternalLogger()
        )
    }

    /**
     * Null whenever the configuration is still unavailable; otherwise the configuration is passed
     * to the parser's constructor.
     */
    fun createConfigurationHolder(): CustomSpansConfigurationParser? =
        configuration?.let(::CustomSpansConfigurationParser)

    /**
     * Needs no cached dependency, so it can always be built.
     */
    fun createSessionsMapper(): SessionJsonMapper = CustomSpansSessionJsonFiller(
        mapper = CustomSpansMapper()
    )
}
