/*
 * Maps each IBGSession to one row of the session table and back, with user and app data stored as
 * JSON strings, and answers every query in serial order. Each database call goes through guarded,
 * so a throw is reported and logged and the caller gets a default instead. Next to the table it
 * keeps readyIds, the ids applyFilter picked from offline sessions. sessionsReadyForSync
 * intersects them with the current offline rows, and deleteSessions removes ids from both.
 */
package ai.belmetor.library.sessionV3.cache

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.internal.storage.cache.dbv2.asArgs
import ai.belmetor.library.internal.storage.cache.dbv2.joinToArgs
import ai.belmetor.library.internal.storage.cache.dbv2.kQuery
import ai.belmetor.library.model.v3Session.IBGSession
import ai.belmetor.library.model.v3Session.ProductionUsage
import ai.belmetor.library.model.v3Session.SessionAppData
import ai.belmetor.library.model.v3Session.SessionEventResult
import ai.belmetor.library.model.v3Session.StartTime
import ai.belmetor.library.model.v3Session.SyncStatus
import ai.belmetor.library.model.v3Session.UserData
import ai.belmetor.library.safetyUse
import ai.belmetor.library.sessionV3.sync.SessionBatchingFilter
import ai.belmetor.library.sessionV3.sync.SessionSyncListener2
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.getBoolean
import ai.belmetor.library.util.extenstions.getLong
import ai.belmetor.library.util.extenstions.getNullableString
import ai.belmetor.library.util.extenstions.getString
import android.database.Cursor
import org.json.JSONObject

/**
 * The v3 sessions in the `session_table` of the SDK's database. The filter of the last sync picks
 * which finished sessions are ready to be sent.
 */
internal class SessionCache(
    private val database: () -> IBGDbManager,
) : SessionCacheManager, SessionSyncListener2 {

    /**
     * Picks accumulate across applyFilter calls and leave only through deleteSessions; the set
     * keeps the order ids were added. Every access locks on the set itself, and database work
     * stays outside the lock.
     */
    private val readyIds = LinkedHashSet<String>()

    override fun applyFilter(filter: SessionBatchingFilter) {
        // Example: offline ids a, b, c and a filter returning a and c add those two. A later call
        // picking b adds b and keeps a and c.
        val offlineIds = querySessionsByStatus(SyncStatus.OFFLINE).map { it.id }
        val picked = filter(offlineIds)
        synchronized(readyIds) { readyIds.addAll(picked) }
    }

    /**
     * The finished sessions that the filters applied so far picked, still in the cache.
     */
    fun sessionsReadyForSync(): List<IBGSession> {
        // The set is copied under the lock and queried outside it. The result follows serial
        // order, not the set's order, and skips any picked id whose row was deleted or is no
        // longer OFFLINE.
        val ids = synchronized(readyIds) { readyIds.toList() }
        return querySessionsByStatus(SyncStatus.OFFLINE).filter { it.id in ids }
    }

    override fun insertSession(session: IBGSession): Long = guarded("inserting a session", -1L) {
        database().insert(TABLE, null, session.toContentValues())
    }

    override fun updateSession(session: IBGSession) {
        guarded("updating a session", Unit) {
            // Every column from toContentValues is rewritten for the matching id. The serial is
            // not among them, so it stays as stored.
            database().update(TABLE, session.toContentValues(), "$ID = ?", listOf(IBGWhereArg(session.id, false)))
        }
    }

    override fun cachedSessions(): List<IBGSession> = query(null)

    override fun querySessionsByStatus(syncStatus: SyncStatus): List<IBGSession> =
        query("$SYNC_STATUS = ?" to listOf(IBGWhereArg(syncStatus.name, false)))

    override fun querySessionsBySrEvaluated(srEvaluated: Boolean): List<IBGSession> =
        query("$SR_EVALUATED = ?" to listOf(IBGWhereArg(if (srEvaluated) "1" else "0", false)))

    override fun updateSrEvaluated(sessionId: String, srEvaluated: Boolean) =
        updateColumn(sessionId, IBGContentValues().apply { put(SR_EVALUATED, srEvaluated, false) })

    override fun disableSessionsSR(sessionId: String) =
        updateColumn(sessionId, IBGContentValues().apply { put(SR_ENABLED, false, false) })

    /**
     * Sessions without a detection are dropped, so the list can be shorter than the offline
     * sessions.
     */
    override fun querySessionsStoreRatingData(): List<String> =
        querySessionsByStatus(SyncStatus.OFFLINE).mapNotNull { it.ratingDialogDetection }

    override fun deleteSessions(sessionsIds: List<String>) {
        // An empty list returns before an IN clause with no placeholders is built, and it leaves
        // readyIds alone.
        if (sessionsIds.isEmpty()) return
        guarded("deleting sessions", Unit) {
            database().delete(TABLE, "$ID IN ${sessionsIds.joinToArgs()}", sessionsIds.map { IBGWhereArg(it, false) })
        }
        // The ids leave readyIds even when the guarded delete failed and was reported.
        synchronized(readyIds) { readyIds.removeAll(sessionsIds.toSet()) }
    }

    private fun updateColumn(sessionId: String, values: IBGContentValues) {
        guarded("updating a session", Unit) {
            database().update(TABLE, values, "$ID = ?", listOf(IBGWhereArg(sessionId, false)))
        }
    }

    /**
     * A null cursor gives an empty list. Rows are read until moveToNext returns false. A row that
     * fails to parse, such as bad JSON or an unknown enum name, throws out of the whole block, so
     * guarded returns an empty list rather than the rows read so far.
     */
    private fun query(where: Pair<String, List<IBGWhereArg>>?): List<IBGSession> = guarded("querying sessions", emptyList()) {
        database().kQuery(TABLE, where = where, orderBy = "$SERIAL ASC")?.safetyUse { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toSession() else null }.toList()
        } ?: emptyList()
    }

    /**
     * runCatching catches any Throwable from block. A failure is reported as an error and logged
     * with the same message, and then default is returned in place of a result; for example, a
     * throwing insert gives -1.
     */
    private fun <T> guarded(action: String, default: T, block: () -> T): T = runCatching(block).onFailure {
        val message = "Something went wrong while $action".constructErrorMessage(it)
        InstabugCore.reportError(it, message)
        BelmetorSDKLogger.e("BELMETOR-Core", message, it)
    }.getOrDefault(default)

    private fun IBGSession.toContentValues() = IBGContentValues().apply {
        put(ID, id, false)
        put(RANDOM_ID, randomID.toLong(), false)
        put(USER_DATA, userData.toJson().toString(), true)
        put(APP_DATA, appData.toJson().toString(), false)
        put(STITCHING_STATE, stitchingState.name, false)
        put(V2_SESSION_SENT, isV2SessionSent, false)
        put(START_NANO_TIME, startTime.startNanoTime, false)
        put(BACKGROUND_START_TIME, startTime.backgroundMicroStartTime, false)
        put(FOREGROUND_START_TIME, startTime.foregroundMicroStartTime, false)
        // A null productionUsage stores null. Otherwise its map is stored as a JSON string, which
        // toSession reads back expecting booleans under "fs" and "li".
        put(PRODUCTION_USAGE, productionUsage?.let { JSONObject(it.toMap(mutableMapOf())).toString() }, false)
        put(DURATION, durationInMicro, false)
        put(SYNC_STATUS, syncStatus.name, false)
        put(SR_ENABLED, srEnabled, false)
        put(SR_EVALUATED, isSrEvaluated, false)
        put(RATING_DIALOG_DETECTION, ratingDialogDetection, false)
    }

    /**
     * These keys must match toSession. JSONObject.put with a null value removes the key, so a null
     * name, email, attributes or events is absent from the stored string and comes back as null
     * through optStringOrNull. uuid is read with getString and must be present.
     */
    private fun UserData.toJson() = JSONObject()
        .put("uuid", uuid).put("name", userName).put("email", userEmail)
        .put("attributes", customAttributes).put("users_page", usersPageEnabled).put("events", userEvents)

    /**
     * os and device are read back with getString, so a row missing either fails to parse.
     */
    private fun SessionAppData.toJson() = JSONObject()
        .put("token", appToken).put("os", os).put("device", device).put("app_version", appVersion)
        .put("sdk_version", sdkVersion).put("locale", locale).put("screen", screenSize)

    /**
     * randomID is widened to Long for storage and narrowed back with toUInt, which keeps the low
     * 32 bits, so every UInt value round-trips.
     */
    private fun Cursor.toSession(): IBGSession {
        val user = JSONObject(getString(USER_DATA))
        val app = JSONObject(getString(APP_DATA))
        return IBGSession(
            serial = getLong(SERIAL),
            id = getString(ID),
            randomID = getLong(RANDOM_ID).toUInt(),
            userData = UserData(
                user.getString("uuid"), user.optStringOrNull("name"), user.optStringOrNull("email"),
                user.optStringOrNull("attributes"), user.optBoolean("users_page"), user.optStringOrNull("events"),
            ),
            appData = SessionAppData(
                app.optStringOrNull("token"), app.getString("os"), app.getString("device"),
                app.optStringOrNull("app_version"), app.optStringOrNull("sdk_version"),
                app.optStringOrNull("locale"), app.optStringOrNull("screen"),
            ),
            stitchingState = SessionEventResult.valueOf(getString(STITCHING_STATE)),
            isV2SessionSent = getBoolean(V2_SESSION_SENT),
            startTime = StartTime(getLong(START_NANO_TIME), getLong(BACKGROUND_START_TIME), getLong(FOREGROUND_START_TIME)),
            productionUsage = getNullableString(PRODUCTION_USAGE)?.let {
                JSONObject(it).run { ProductionUsage(getBoolean("fs"), getBoolean("li")) }
            },
            durationInMicro = getLong(DURATION),
            syncStatus = SyncStatus.valueOf(getString(SYNC_STATUS)),
            srEnabled = getBoolean(SR_ENABLED),
            isSrEvaluated = getBoolean(SR_EVALUATED),
            ratingDialogDetection = getNullableString(RATING_DIALOG_DETECTION),
        )
    }

    /**
     * isNull is true for a missing key or for JSON null, so both give null instead of the empty
     * string optString would return.
     */
    private fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

    private companion object {
        const val TABLE = "session_table"
        const val SERIAL = "session_serial"
        const val ID = "session_id"
        const val RANDOM_ID = "random_id"
        const val USER_DATA = "user_data"
        const val APP_DATA = "app_data"
        const val STITCHING_STATE = "stitching_state"
        const val V2_SESSION_SENT = "v2_session_sent"
        const val START_NANO_TIME = "start_nano_time"
        const val BACKGROUND_START_TIME = "background_start_time"
        const val FOREGROUND_START_TIME = "foreground_start_time"
        const val PRODUCTION_USAGE = "production_usage"
        const val DURATION = "duration"
        const val SYNC_STATUS = "sync_status"
        const val SR_ENABLED = "sr_enabled"
        const val SR_EVALUATED = "sr_evaluated"
        const val RATING_DIALOG_DETECTION = "rating_dialog_detection"
    }
}
