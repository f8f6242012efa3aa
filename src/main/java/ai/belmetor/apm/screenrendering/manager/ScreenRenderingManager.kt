/*
 * Turns screen rendering capture on or off according to configuration, running the decision on the
 * injected executor. Starting builds one handler from the provider's factory and registers it with
 * the UI trace activity callback dispatcher. Stopping unregisters that handler, ends all open
 * captures in the repository and clears the field, so a later start builds a fresh handler.
 * Flushing captures also runs on the executor. Failures while starting, stopping or flushing are
 * caught and logged as non-fatal instead of thrown.
 */
package ai.belmetor.apm.screenrendering.manager

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.configuration.cp.RefreshRateCallback
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.screenrendering.handlers.ScreenRenderingHandler
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.apm.screenrendering.utils.WindowRefreshRates
import ai.belmetor.apm.uitrace.activitycallbacks.ActivityCallbackDispatcher
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.library.factory.ParameterizedFactory
import android.view.Window
import java.util.concurrent.Executor

internal class ScreenRenderingManager(
    private val configurationProvider: ApmConfigurationProvider,
    private val screenRenderingRepo: ScreenRenderingRepository,
    private val screenRenderingHandlerFactoryProvider: DependencyProvider<*>,
    private val compositeApmUiTraceActivityCallbacks: ActivityCallbackDispatcher,
    private val executor: Executor,
    private val logger: InternalLogger,
) : ScreenRenderingFeature {
    /**
     * Null while the feature is stopped; non-null once a handler has been created and added to the
     * dispatcher.
     */
    private var screenRenderingHandler: ScreenRenderingHandler? = null

    /**
     * Creates the screen rendering handler and registers it with the UI trace activity callbacks
     */
    private fun createHandler(screenRenderingRepo: ScreenRenderingRepository) {
        // This guard makes repeated starts no-ops, so the dispatcher never gets a second handler.
        if (screenRenderingHandler == null) {
            // The provider result is untyped, so these casts require the built object to be both a
            // UiTraceActivityCallback and a ScreenRenderingHandler; otherwise the
            // ClassCastException surfaces in startFeature's runCatching and is logged.
            val handler =
                (screenRenderingHandlerFactoryProvider() as ParameterizedFactory<*, ScreenRenderingRepository>).create(
                    screenRenderingRepo,
                )
            compositeApmUiTraceActivityCallbacks.addCallback(handler as UiTraceActivityCallback)
            screenRenderingHandler = handler as ScreenRenderingHandler
        }
    }

    /**
     * Re-reads the configuration on the executor and starts or stops to match it, so this can be
     * called after every configuration change.
     */
    override fun syncFeatureAsync() {
        executor.execute {
            if (configurationProvider.isScreenRenderingEnabled()) {
                startFeature()
            } else {
                stopFeature()
            }
        }
    }

    private fun releaseHandler() {
        // Removes the handler from the dispatcher, ends every capture in the repository, then
        // clears the field so createHandler will build a new handler next time.
        screenRenderingHandler?.let { compositeApmUiTraceActivityCallbacks.removeCallback(it) }
        screenRenderingRepo.endAllCaptures()
        screenRenderingHandler = null
    }

    /**
     * Unlike syncFeatureAsync, this never stops the feature when it is disabled; it only starts it
     * when enabled.
     */
    override fun startFeatureAsync() {
        executor.execute {
            if (configurationProvider.isScreenRenderingEnabled()) {
                startFeature()
            }
        }
    }

    override fun cacheRenderingsAsync() {
        executor.execute {
            cacheRenderings()
        }
    }

    /**
     * Runs on the calling thread rather than the executor, and the callback is invoked before this
     * method returns.
     */
    override fun provideRefreshRate(
        window: Window,
        callback: RefreshRateCallback,
    ) {
        val refreshRate =
            WindowRefreshRates.getRefreshRate(window)
        callback.invoke(refreshRate)
    }

    private fun cacheRenderings() {
        runCatching {
            screenRenderingRepo.flushCaptures()
        }.onFailure { error ->
            logger.logNonFatal(
                message = "An error occurred while caching screen rendering",
                throwable = error,
            )
        }
    }

    private fun stopFeature() {
        runCatching {
            releaseHandler()
        }.onFailure { e ->
            logger.logNonFatal("Error while stopping screen rendering feature", e)
        }
    }

    /**
     * Runs on the caller's thread and checks no configuration itself; the async entry points check
     * the configuration before calling it on the executor.
     */
    override fun startFeature() {
        runCatching {
            createHandler(screenRenderingRepo)
        }.onFailure { e ->
            logger.logNonFatal("Error while starting Screen rendering feature", e)
        }
    }
}
