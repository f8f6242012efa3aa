package ai.belmetor.library.sessionV3.cache

import ai.belmetor.library.model.v3Session.IBGSession
import ai.belmetor.library.model.v3Session.SyncStatus

/**
 * The v3 sessions kept in the SDK's database until they are synced.
 */
internal interface SessionCacheManager {
    /** Stores a new session; gives its serial, -1 on failure. */
    fun insertSession(session: IBGSession): Long

    /** Writes the session over the stored one of the same id. */
    fun updateSession(session: IBGSession)

    fun cachedSessions(): List<IBGSession>

    fun querySessionsByStatus(syncStatus: SyncStatus): List<IBGSession>

    fun querySessionsBySrEvaluated(srEvaluated: Boolean): List<IBGSession>

    fun updateSrEvaluated(sessionId: String, srEvaluated: Boolean)

    fun disableSessionsSR(sessionId: String)

    /** The rating dialog detections of the finished sessions that have one. */
    fun querySessionsStoreRatingData(): List<String>

    fun deleteSessions(sessionsIds: List<String>)
}
