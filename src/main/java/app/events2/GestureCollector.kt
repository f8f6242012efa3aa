package app.events2

import app.state.Clock
import app.state.ForegroundMonitor
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.UUID
import java.util.concurrent.TimeUnit

class GestureCollector(
    val foregroundMonitor: ForegroundMonitor
) : NsdPlugin {

    var lastActivityMillis = Clock.elapsedMillis()
    val sessionId = UUID.randomUUID().toString()

    /**
     * All startup events go out in one call before pixels are queued.
     */
    override fun start() {
        val sdkClient = SdkClient.INSTANCE
        sdkClient.sendEvents(
            DeviceInfoEvent(),
            StartupEvent.create(),
            LaunchEvent(),
            CpuInfoEvent(),
            InitEvent(),
            ContextEvent(),
            EnvironmentEvent(),
            SettingsEvent(),
            StatusEvent(),
            ProfileEvent(),
            StateEvent(),
            SnapshotEvent()
        )
        sdkClient.queueAnalyticsPixels()

        // Repeated equal foreground values are filtered, so each action runs only on change.
        val transitions = foregroundMonitor.foregroundFlow()
        val transitionFlow = ForegroundTransitionFlow(transitions)
            .distinctUntilChanged()
            .onEach(ForegroundTransitionAction(this, null))
        // Both collections live as long as the main scope, not this collector.
        val scope = CoroutineScopes.mainScope
        transitionFlow.launchIn(scope)

        val states = foregroundMonitor.foregroundFlow()
        ForegroundStateFlow(states)
            .distinctUntilChanged()
            .onEach(ReferrerEventTracker(this))
            .launchIn(scope)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
        /**
         * 10 seconds, i.e. 10000 ms.
         */
        val TIMEOUT_MILLIS: Long =
            TimeUnit.SECONDS.toMillis(10L)
    }

}
