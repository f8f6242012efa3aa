/*
 * Deletes one session's stored file through SessionReplayInternal's storage, but only once execute
 * is called.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class StorageClearJob(private val sessionReplay: SessionReplayInternal, private val sessionId: String) {
    fun execute() {
        sessionReplay.storage.deleteFile(sessionId)
    }
}
