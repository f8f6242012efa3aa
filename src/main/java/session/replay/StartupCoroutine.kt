/*
 * Starts replay once: under the owner's start mutex it attaches listeners, marks the owner started
 * and submits a snapshot. It does nothing when already started; the mutex keeps concurrent callers
 * from attaching listeners twice.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.sync.withLock

class StartupCoroutine(private val owner: SessionReplayInternal) {
    suspend operator fun invoke() {
        owner.startMutex.withLock {
            if (!owner.isStarted.get()) {
                owner.sessionReplayLogger.logger?.debug("starting...")
                owner.attachAllListeners()
                owner.isStarted.set(true)
                owner.submitSnapshot()
            }
        }
    }
}
