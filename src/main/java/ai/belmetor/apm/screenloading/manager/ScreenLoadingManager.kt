/*
 * Turns the screen loading feature on and off and routes timing reports to whichever handler is
 * active. On start, the platform read from settings picks one of two paths. The native path builds
 * a repository plus a handler bound to it. The other path obtains a single handler. Each handler
 * is registered once with the activity callback dispatcher and unregistered on stop. Configuration
 * changes, starting, caching and event capture run on the executor, while endScreenLoading and the
 * two metric reporting methods run on the caller's thread.
 */
package ai.belmetor.apm.screenloading.manager

import ai.belmetor.apm.cache.handler.uitrace.UiLoadingCacheHandler
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.sanitization.ItemValidator
import ai.belmetor.apm.screenloading.handler.NativeScreenLoadingHandler
import ai.belmetor.apm.screenloading.handler.ScreenLoadingHandler
import ai.belmetor.apm.screenloading.repo.ScreenLoadingRepository
import ai.belmetor.apm.uitrace.activitycallbacks.ActivityCallbackDispatcher
import ai.belmetor.apm.util.logError
import ai.belmetor.library.factory.Factory
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.settings.SettingsManager

import android.content.Context

import java.util.concurrent.Executor

internal class ScreenLoadingManager(
    private val configurationProvider: ApmConfigurationProvider,
    private val executor: Executor,
    private val settingsManager: SettingsManager,
    private val nativeScreenLoadingHandlerFactoryProvider:
        DependencyProvider<ParameterizedFactory<NativeScreenLoadingHandler, ScreenLoadingRepository>>,
    private val cpScreenLoadingHandlerProvider: DependencyProvider<ScreenLoadingHandler>,
    private val compositeApmUiTraceActivityCallbacks: ActivityCallbackDispatcher,
    private val nativeScreenLoadingRepoFactory: Factory<ScreenLoadingRepository>,
    private val cacheHandler: UiLoadingCacheHandler,
    private val logger: InternalLogger,
    private val contextProvider: DependencyProvider<Context?>,
    private val endScreenLoadingValidatorProvider: DependencyProvider<ItemValidator<Unit>>,
) : ScreenLoadingFeature {

    /**
     * Set only by a native start; cleared again by stop.
     */
    private var repository: ScreenLoadingRepository? = null

    /**
     * Used on the non-native path; reset to null by disposeHandler.
     */
    private var screenLoadingHandler: ScreenLoadingHandler? = null
    /**
     * Native-path handler bound to repository; it alone receives event time metrics from
     * captureEventTimeMetric.
     */
    private var uiLoadingHandler: NativeScreenLoadingHandler? = null

    // Platform 2 selects the native screen loading flow
    private fun isNativePlatform(): Boolean {
        // The context and platform are read again on every start, so a later start can pick the
        // other path.
        val currentPlatform = settingsManager.getEarlyCurrentPlatform(
            contextProvider(),
        )
        return currentPlatform == 2
    }

    /**
     * Fetches a new validator on each call; the Unit argument means the check never looks at the
     * reported values.
     */
    private fun isValidStages(): Boolean = endScreenLoadingValidatorProvider().validate(Unit)

    private fun createLoadingHandler(repository: ScreenLoadingRepository) {
        // The guard keeps one handler and one callback registration even when start runs
        // repeatedly.
        if (uiLoadingHandler == null) {
            val handlerFactory: ParameterizedFactory<NativeScreenLoadingHandler, ScreenLoadingRepository> =
                nativeScreenLoadingHandlerFactoryProvider()
            // apply registers the new handler with the dispatcher before it is stored, so activity
            // callbacks reach it from then on.
            uiLoadingHandler = handlerFactory.create(repository).apply {
                compositeApmUiTraceActivityCallbacks.addCallback(this)
            }
        }
    }

    private fun initRepository() {
        // Reusing an existing repository lets repeated starts keep the screen loadings already
        // open.
        if (repository == null) {
            repository = nativeScreenLoadingRepoFactory.create()
        }
        // The mutable property cannot be smart cast, so let hands createLoadingHandler a stable
        // non-null copy.
        repository?.let {
            createLoadingHandler(it)
        }
    }

    private fun initScreenLoadingHandler() {
        if (screenLoadingHandler == null) {
            screenLoadingHandler = cpScreenLoadingHandlerProvider().apply {
                compositeApmUiTraceActivityCallbacks.addCallback(this)
            }
        }
    }

    /**
     * When watching is off, both paths are torn down and the cache is cleared; otherwise the null
     * guards make a repeated start harmless.
     */
    override fun reconfigureAsync() {
        executor.execute {
            if (configurationProvider.shouldWatchUiLoading()) {
                start()
            } else {
                stopScreenLoading()
            }
        }
    }

    override fun start() {
        // Exceptions from the settings lookup or the factories are logged rather than thrown, and
        // any fields set before the failure stay set.
        runCatching {
            if (isNativePlatform()) {
                initRepository()
            } else {
                initScreenLoadingHandler()
            }
        }.onFailure {
            logError(logger, "Error while starting ScreenLoading feature", it)
        }
    }

    override fun cacheTracesAsync() {
        executor.execute {
            runCatching {
                // Null-safe calls make this a no-op for whichever path was never started.
                repository?.flush()
                screenLoadingHandler?.cacheCurrentTrace()
            }.onFailure {
                logError(logger, "An error occurred while caching screenLoading traces", it)
            }
        }
    }

    /**
     * Runs on the caller's thread and touches only the non-native handler.
     */
    override fun endScreenLoading() {
        screenLoadingHandler?.cacheCurrentTrace()
    }

    /**
     * Unlike reconfigureAsync, a disabled configuration does nothing here instead of stopping.
     */
    override fun startAsync() {
        executor.execute {
            if (configurationProvider.shouldWatchUiLoading()) {
                start()
            }
        }
    }

    override fun captureEventTimeMetric(
        instance: Class<*>?,
        eventTimeModel: EventTimeMetricCapture?,
    ) {
        executor.execute {
            // Dropped silently when validation fails or either argument is null; on the non-native
            // path uiLoadingHandler is null, so nothing is captured.
            if (isValidStages() && instance != null && eventTimeModel != null) {
                uiLoadingHandler?.captureEventTimeMetric(instance, eventTimeModel)
            }
        }
    }

    override fun reportScreenLoadingTimesAsync(startTime: Long?, endTime: Long?) {
        executor.execute {
            // Only the non-native handler is reached; when validation fails or either time is
            // null, the report is discarded.
            if (isValidStages() && startTime != null && endTime != null) {
                screenLoadingHandler?.endScreenLoading(startTime, endTime)
            }
        }
    }

    override fun reportScreenLoadingMetrics(
        startTime: Long?,
        endTime: Long?,
        duration: Long?,
        uiStartLoadingSum: Map<*, *>?,
    ) {
        // All three timings are required, but the map may be null; its cast is unchecked, so key
        // or value types are only checked when the handler reads them.
        if (startTime != null && endTime != null && duration != null) {
            @Suppress("UNCHECKED_CAST")
            screenLoadingHandler?.reportScreenLoading(startTime, endTime, duration, uiStartLoadingSum as Map<String, Number>?)
        }
    }

    override fun reportNamedScreenLoading(
        screenName: String,
        screenTtid: Long?,
        screenTtfd: Long?,
        uiStartLoadingSum: Map<*, *>?,
    ) {
        // Only the two times must be non-null; the screen name is passed through as given.
        if (screenTtid != null && screenTtfd != null) {
            screenLoadingHandler?.reportScreenLoadingWithTrace(
                screenName,
                screenTtid,
                screenTtfd,
                @Suppress("UNCHECKED_CAST")
                (uiStartLoadingSum as Map<String, Number>?),
            )
        }
    }

    private fun disposeRepository() {
        // Unregisters before nulling, so the dispatcher keeps no dropped handler; clear discards
        // open loadings without caching them.
        uiLoadingHandler?.let { compositeApmUiTraceActivityCallbacks.removeCallback(it) }
        repository?.clear()
        uiLoadingHandler = null
        repository = null
    }

    private fun disposeHandler() {
        screenLoadingHandler?.let { compositeApmUiTraceActivityCallbacks.removeCallback(it) }
        screenLoadingHandler = null
    }

    /**
     * A throw in an earlier step skips the later ones, so the cache may stay uncleared.
     */
    private fun stopScreenLoading() {
        runCatching {
            disposeRepository()
            disposeHandler()
            cacheHandler.clearCache()
        }.onFailure {
            logError(logger, "Error while stopping screenLoading feature", it)
        }
    }
}
