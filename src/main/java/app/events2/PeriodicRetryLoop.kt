/*
 * Waits interval plus jitter seconds, then loops without end. Each round records on the owner when
 * the next round is due and then sleeps that long, so the loop stops only through cancellation.
 */
package app.events2

import app.state.Clock
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

internal class PeriodicRetryLoop(
    private val owner: RetryTimer,
) {
    suspend fun run() {
        // For example, an interval of 60 and jitter of 5 give 65,000 ms.
        val initialDelay = TimeUnit.SECONDS.toMillis(owner.intervalSeconds + owner.jitterSeconds)
        delay(initialDelay)

        while (true) {
            val now = Clock.nowMillis()
            // Records now plus interval and jitter, matching the wait below.
            owner.nextRunMillis = now + TimeUnit.SECONDS.toMillis(owner.intervalSeconds + owner.jitterSeconds)
            // Interval and jitter are read again each round, so changes to them apply from the
            // next wait.
            delay(TimeUnit.SECONDS.toMillis(owner.intervalSeconds + owner.jitterSeconds))
        }
    }
}
