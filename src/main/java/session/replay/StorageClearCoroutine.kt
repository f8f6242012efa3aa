/*
 * Suspending wrapper that asks the session replay's storage to create a new file URI.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StorageClearCoroutine(
    private val sessionReplay: SessionReplayInternal,
) {
    suspend fun clear() {
        sessionReplay.storage.createFileUri()
    }
}
