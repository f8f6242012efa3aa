/*
 * Tears down recording while holding the start mutex: it detaches listeners, schedules web view
 * and Flutter view monitoring to stop on their main dispatchers, flushes, and then clears the
 * started flag.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Stops session replay recording.
 *
 * This method is idempotent - calling it multiple times is safe.
 */
internal suspend fun stopSessionReplayCoroutine(sessionReplay: SessionReplayInternal) {
    sessionReplay.startMutex.withLock {
        if (!sessionReplay.isStarted.get()) {
            return@withLock
        }

        sessionReplay.sessionReplayLogger.debug("stopping...")
        sessionReplay.detachAllListeners()
        // The stop is launched and not awaited, so monitoring may still be stopping after this
        // function returns.
        sessionReplay.webViewManager.let { manager ->
            manager.scope.launch(manager.mainDispatcher) { manager.stopMonitoring() }
        }
        sessionReplay.flutterViewManager.let { manager ->
            manager.scope.launch(manager.mainDispatcher) { manager.stopMonitoring() }
        }
        sessionReplay.flush()
        sessionReplay.isStarted.set(false)
    }
}
