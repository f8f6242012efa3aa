package ai.belmetor.library.sessionreplay.capturing

import ai.belmetor.library.eventregistry.EventRegistry
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.sessionreplay.capturing.strategies.ReplayLogStrategy
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.threading.PoolProvider

import java.util.concurrent.ScheduledExecutorService

/**
 * Factory for creating [CaptureHandle] instances based on the specified capture mode.
 *
 * This class selects the appropriate screenshot capture strategy (e.g., interaction, periodic, or replay log strategy)
 * at runtime, with support for lazy initialization of [ReplayLogStrategy].
 *
 * It also handles lifecycle:
 * - For mode 1: creates an instance of [InteractionScreenshotLogCapture].
 * - For mode 2: creates an instance of [PeriodicScreenshotLogCapture].
 * - For any other mode: reuses a shared [ReplayLogStrategy] instance and updates its receiver.
 *
 * @param visualUserStepSRScreenshotLogStrategy Lazy-initialized replay log strategy for non-periodic and non-interaction modes.
 * @param configProvider Provides session replay configuration settings.
 * @param executor Executor service used for scheduling capture tasks.
 * @param userStepRegistry Registry publishing user step events (used for interaction-based capture).
 * @param settingsManager Manages SDK feature toggles and configuration settings.
 */
internal class CaptureStrategyFactory(
    private val visualUserStepSRScreenshotLogStrategy: Lazy<ReplayLogStrategy>,
    private val configProvider: SessionReplayConfigurations = SessionReplayLocator.configurations,
    private val executor: ScheduledExecutorService = PoolProvider.getInstance().scheduledExecutor,
    private val userStepRegistry: EventRegistry,
    private val settingsManager: SettingsManager,
) : ParameterizedFactory<CaptureHandle, CaptureStrategyFactory.Args> {
    /**
     * Delegating to the Lazy creates the replay log strategy only the first time a mode other than
     * 1 or 2 is requested.
     */
    private val strategy by visualUserStepSRScreenshotLogStrategy

    /**
     * Data class representing the arguments needed for creating a capture strategy.
     *
     * @param mode The capture mode to determine which screenshot capture strategy to use.
     * @param receiver The LogReceiver to receive captured screenshot logs.
     */
    data class Args(
        val mode: Int,
        val receiver: LogReceiver,
    )

    /**
     * These mode numbers select a strategy and are separate from the capture types the strategies
     * pass to captureScreenshot, where interaction uses 3 and periodic uses 2.
     */
    override fun create(args: Args): CaptureHandle =
        when (args.mode) {
            /**
             * Modes 1 and 2 build a fresh instance on every call, so each handle has its own
             * subscription or schedule and its own error set.
             */
            1 -> {
                InteractionScreenshotLogCapture(
                    args.receiver,
                    configProvider,
                    userStepRegistry,
                    settingsManager,
                )
            }
            2 -> {
                PeriodicScreenshotLogCapture(
                    args.receiver,
                    configProvider,
                    executor,
                    settingsManager,
                )
            }
            else -> {
                // Every other mode returns the one shared instance, with its receiver set to this
                // call's receiver; all earlier callers hold the same object.
                strategy.apply { setLogReceiver(args.receiver) }
            }
        }
}
