package ai.belmetor.apm.fragment

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.handler.fragment.FragmentSpansHandler
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.diagnostics.IBGDiagnostics
import java.util.concurrent.Executor

/**
 * Controller responsible for managing the capturing of Fragments for APM.
 * This class handles the interaction between the `FragmentEventDispatcher`
 * and the APM Fragment spans handler, based on the configuration
 * from the `ApmConfigurationProvider`.
 *
 */
internal class FragmentCapturingController(
    private val configurationProvider: ApmConfigurationProvider,
    private val lifecycleListener: FragmentTimeMetricsListener,
    private val spansHandlerProvider: DependencyProvider<FragmentSpansHandler?>,
    private val executor: Executor,
    private val logger: InternalLogger
) : FragmentCapturing {

    /**
     * Checks if APM and the Fragments feature are both enabled
     * based on the `ApmConfigurationProvider`.
     *
     * @return `true` if both APM and Fragments capturing are enabled, `false` otherwise.
     */
    fun isCapturingEnabled(): Boolean {
        // Short-circuits, so the Fragments flag is only read when APM is enabled.
        return configurationProvider.isApmEnabled() && configurationProvider.isFragmentsEnabled()
    }

    /**
     * Starts capturing of Fragments for APM in a safe manner.
     * It checks for enabled configurations and registers the necessary listeners to
     * the FragmentEventDispatcher.
     *
     */
    private fun startCapturingSafely() {
        try {
            // Evaluated when the task runs on the executor, not when startCapturing was called, so
            // the configuration at that moment decides.
            if (isCapturingEnabled()) {
                FragmentEventDispatcher.addListener(lifecycleListener)
            }
        } catch (t: Throwable) {
            val message = "Error occurred while starting fragments capturing feature: ${t.message}"
            // Any Throwable is reported and logged, never rethrown, so a failure cannot escape
            // onto the executor thread.
            IBGDiagnostics.reportNonFatal(t, message)
            logger.log(message)
        }
    }

    /**
     * Starts capturing of Fragments for APM.
     * The actual setup is performed asynchronously on the Executor.
     * This method calls the internal `startCapturingSafely()`.
     *
     */
    override fun startCapturing() {
        executor.execute { startCapturingSafely() }
    }

    /**
     * Stops capturing of Fragments for APM.
     * The actual teardown is performed asynchronously on the Executor.
     *
     * This method calls the internal `stopCapturingSafely()` method.
     *
     */
    override fun stopCapturing() {
        executor.execute { stopCapturingSafely() }
    }

    /**
     * Handles the disabling of the Fragments feature in a safe manner.
     * It unregisters the listener and clears any active spans via the provided handler.
     *
     */
    private fun handleFeatureDisabled() {
        try {
            unregisterListener()
            // Unlike stopCapturingSafely, this also clears spans. It is skipped if
            // unregisterListener throws, since both share one try. A null handler means there is
            // nothing to clear.
            spansHandlerProvider()?.clear()
        } catch (t: Throwable) {
            val message =
                "Error occurred while handling fragments capturing feature feature disabled: ${t.message}"
            IBGDiagnostics.reportNonFatal(t, message)
            logger.log(message)
        }
    }

    private fun stopCapturingSafely() {
        try {
            // There is no enabled check here, so stopping always detaches the listener; existing
            // spans are left in place.
            unregisterListener()
        } catch (t: Throwable) {
            val message = "Error occurred while stopping fragments capturing feature: ${t.message}"
            IBGDiagnostics.reportNonFatal(t, message)
            logger.log(message)
        }
    }

    private fun unregisterListener() {
        // Clears the listener's tracked fragments before detaching it; shared by the stop and
        // feature-disabled paths.
        lifecycleListener.clearFragments()
        FragmentEventDispatcher.removeListener(lifecycleListener)
    }

    /**
     * Called when the Fragments feature is disabled. This method ensures that
     * Fragments capturing is stopped.
     * The state cleanup is performed asynchronously on the Executor.
     * This method calls the internal `handleFeatureDisabled()` method.
     *
     */
    override fun onFeatureDisabled() {
        executor.execute { handleFeatureDisabled() }
    }

    private fun handleNewSessionSafely(sessionId: String) {
        try {
            // Sessions are only forwarded while capturing is enabled; a null handler drops the
            // notification.
            if (isCapturingEnabled()) {
                spansHandlerProvider()?.onNewSession(sessionId)
            }
        } catch (t: Throwable) {
            val message = "Error occurred while handling fragment capturing on new session started: ${t.message}"
            IBGDiagnostics.reportNonFatal(t, message)
            logger.log(message)
        }
    }

    /**
     * Notifies the underlying `FragmentSpansHandler` that a new Belmetor session has started.
     * The notification is delivered asynchronously on the Executor.
     *
     * This method calls the internal `handleNewSessionSafely(sessionId)` method.
     *
     * @param sessionId The ID of the newly started Belmetor session.
     */
    override fun onNewSession(sessionId: String) {
        executor.execute { handleNewSessionSafely(sessionId) }
    }
}
