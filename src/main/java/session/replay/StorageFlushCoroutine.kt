package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Suspend wrapper that calls createFileUri on the replay's storage.
 */
class StorageFlushCoroutine(private val replay: SessionReplayInternal) {
    suspend operator fun invoke() {
        replay.storage.createFileUri()
    }
}
