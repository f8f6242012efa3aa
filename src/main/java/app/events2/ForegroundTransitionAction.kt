package app.events2

import app.state.Clock
import app.state.StateKey
import kotlin.coroutines.Continuation

/**
 * Follows the app's foreground transitions: going to the background marks the time; coming back
 * after more than TIMEOUT_MILLIS queues the analytics pixels again.
 */
class ForegroundTransitionAction(
    private val collector: GestureCollector,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (StateKey) -> Unit {
    override suspend fun invoke(state: StateKey) {
        val now = Clock.elapsedMillis()
        if (state == StateKey.ON_FOREGROUND && now - collector.lastActivityMillis > GestureCollector.TIMEOUT_MILLIS) {
            SdkClient.INSTANCE.queueAnalyticsPixels()
        }
        collector.lastActivityMillis = now
    }
}
