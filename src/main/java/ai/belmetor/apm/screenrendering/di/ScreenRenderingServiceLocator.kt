/*
 * Wires the screen-rendering feature together. The manager is built once and kept, while handler
 * factories, aggregators, collectors and calculators are built fresh on every call. The
 * database-backed caches are built lazily. Manager creation synchronizes on the ServiceLocator
 * class, the same lock the lazy caches are computed under. A manager or cache that cannot be built
 * yet stays null and is tried again on the next call.
 */
package ai.belmetor.apm.screenrendering.di

import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingCache
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingFrameHandler
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingDatabaseCache
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingFrameHandlerImpl
import ai.belmetor.apm.screenrendering.calculator.FrameCalculator
import ai.belmetor.apm.screenrendering.collectors.FrameMetricsCollector
import ai.belmetor.apm.screenrendering.handlers.ScreenRenderingAggregator
import ai.belmetor.apm.screenrendering.handlers.ScreenRenderingHandler
import ai.belmetor.apm.screenrendering.handlers.ScreenRenderingHandlerFactory
import ai.belmetor.apm.screenrendering.manager.ScreenRenderingFeature
import ai.belmetor.apm.screenrendering.manager.ScreenRenderingManager
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepositoryProvider
import ai.belmetor.apm.uitrace.di.UiTraceServiceLocator
import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.util.nullRetryLazy

internal object ScreenRenderingServiceLocator {

    @Volatile
    private var screenRenderingManager: ScreenRenderingFeature? = null

    /**
     * Computed under the shared service-locator lock. If no database manager exists yet, null is
     * returned and a later access tries again.
     */
    private val cacheLazy = nullRetryLazy(ServiceLocator.getServiceLocatorClass()) {
        ServiceLocator.getDatabaseManager()?.let {
            ScreenRenderingDatabaseCache(it, ServiceLocator.getInternalLogger())
        }
    }

    private val sessionCacheLazy: Lazy<ScreenRenderingFrameHandlerImpl?> =
        nullRetryLazy(ServiceLocator.getServiceLocatorClass()) {
            val sessionCache = ServiceLocator.getSessionCache()
            // The database cache is only requested once a session cache exists, so a missing
            // session cache leaves the database cache unbuilt.
            val cache = if (sessionCache != null) getCache() else null
            // Built only when both caches exist. Otherwise null is returned and a later call tries
            // again.
            if (sessionCache != null && cache != null) {
                ScreenRenderingFrameHandlerImpl(
                    cache,
                    ServiceLocator.getConfigurationProvider(),
                    sessionCache
                )
            } else {
                null
            }
        }

    @JvmStatic
    fun getManager(): ScreenRenderingFeature? {
        // Double-checked: the volatile read skips the lock once a manager exists, and the second
        // read inside the lock stops two threads from both creating one.
        val manager = screenRenderingManager
        return if (manager == null) {
            synchronized(ServiceLocator.getServiceLocatorClass()) {
                screenRenderingManager ?: run {
                    // Below API 24 nothing is stored, so every call takes the lock and returns
                    // null again.
                    if (isAPILevelShouldntHandle()) null else createManager()?.also {
                        screenRenderingManager = it
                    }
                }
            }
        } else manager
    }

    /**
     * For example, a build version of 23 returns true and 24 returns false.
     */
    private fun isAPILevelShouldntHandle(): Boolean =
        BuildFieldsProvider.provideBuildVersion() < 24

    private fun createManager(): ScreenRenderingFeature? {
        return ScreenRenderingManager(
            configurationProvider = ServiceLocator.getConfigurationProvider(),
            screenRenderingRepo = ScreenRenderingRepositoryProvider.getRepository(),
            screenRenderingHandlerFactoryProvider = ScreenRenderingHandlerFactoryProvider(),
            compositeApmUiTraceActivityCallbacks = UiTraceServiceLocator.getActivityCallbacksHandler(),
            executor = UiTraceServiceLocator.getExecutor(),
            logger = ServiceLocator.getInternalLogger(),
        )
    }

    /**
     * Each call returns a new factory, and all factories share the UI-trace executor and the
     * configuration provider.
     */
    fun createHandlerFactory(): ParameterizedFactory<ScreenRenderingHandler, ScreenRenderingRepository> =
        ScreenRenderingHandlerFactory(
            executor = UiTraceServiceLocator.getExecutor(),
            apmConfigurationProvider = ServiceLocator.getConfigurationProvider()
        )

    /**
     * Each call builds a new aggregator with its own new collector and calculator.
     */
    @JvmStatic
    fun createHandler(): ScreenRenderingAggregator {
        return ScreenRenderingAggregator(
            collector = createCollector(),
            apmLogger = ServiceLocator.getInternalLogger()
        )
    }

    fun createCollector(): FrameMetricsCollector {
        return FrameMetricsCollector(
            logger = ServiceLocator.getInternalLogger(),
            frameCalculator = createCalculator()
        )
    }

    private fun createCalculator(): FrameCalculator {
        return FrameCalculator(
            configurationProvider = ServiceLocator.getConfigurationProvider()
        )
    }

    /**
     * Returns null while no database manager exists.
     */
    @JvmStatic
    fun getCache(): ScreenRenderingCache? {
        return cacheLazy.value
    }

    /**
     * Returns null until both the session cache and the database cache can be built.
     */
    @JvmStatic
    fun getSessionCache(): ScreenRenderingFrameHandler? {
        return sessionCacheLazy.value
    }
}
