package ai.belmetor.library

import ai.belmetor.library.sessionreplay.model.SessionMetadata

/**
 * Lets the listener decide, session by session, whether each one is synced.
 */
interface SessionSyncListener {
    /**
     * Called when a session is ready to be synced to the server
     * @param metadata the session metadata
     *
     * @return true if the session should be synced to the server, false otherwise
     */
    fun onSessionReadyToSync(metadata: SessionMetadata): Boolean
}
