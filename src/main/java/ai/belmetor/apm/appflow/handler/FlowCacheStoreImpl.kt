/*
 * Keeps app flows as rows of the apm_app_flows table in the APM database, with the attributes
 * stored as JSON object text and a running flow marked by a NULL ended_at. Every database call
 * goes through safely, so a runtime failure is logged and comes back as -1, 0, an empty list or no
 * effect. Calls that edit attributes by name read the flow's id and JSON through latest, change
 * the JSON in memory, then write it back by id through setAttributes. The id lookups sort by id
 * ascending, so "oldest" always means the lowest id, and the trimming and waiting updates depend
 * on that.
 */
package ai.belmetor.apm.appflow.handler

import ai.belmetor.apm.appflow.configuration.AppFlowConfigurations
import ai.belmetor.apm.appflow.model.AppFlowRecord
import ai.belmetor.apm.cache.handler.apmDb
import ai.belmetor.apm.cache.handler.apmSafely
import android.content.ContentValues
import android.database.Cursor
import org.json.JSONObject

internal class FlowCacheStoreImpl(private val configurations: AppFlowConfigurations) : FlowCacheStore {

    override fun insertFlow(record: AppFlowRecord): Long = safely {
        apmDb().insert(TABLE, null, ContentValues().apply {
            put(NAME, record.name)
            put(FIRST_ACTIVE_AT, record.firstActiveAt)
            // An end of 0 or less is stored as NULL, which is what the running-flow selections
            // (ENDED_AT IS NULL) match.
            if (record.endedAt > 0) put(ENDED_AT, record.endedAt) else putNull(ENDED_AT)
            put(APP_LAUNCH_ID, record.appLaunchId)
            put(SESSION_UUID, record.sessionUUID)
            put(SESSION_ID, record.sessionId)
            put(FORCE_ENDED, if (record.forceEnded) 1 else 0)
            // The map is serialised as one JSON object; toRecord turns it back into a map.
            put(ATTRIBUTES, JSONObject(record.attributes).toString())
        })
    } ?: -1L

    /**
     * Works on the highest-id flow of the name in the launch, whether it is running or ended.
     */
    override fun insertFlowAttribute(name: String, key: String, value: String, appLaunchId: String): Long {
        val (id, attributes) = latest(name, appLaunchId) ?: return -1L
        // A key already present does not count against the limit. With a limit of 5 and five keys
        // stored, a sixth key gives -1, but overwriting one of the five still succeeds.
        if (!attributes.has(key) && attributes.length() >= configurations.maxAttributes()) return -1L
        setAttributes(id, attributes.put(key, value))
        return id
    }

    /**
     * Only running flows are counted. The ids are read and then counted in memory.
     */
    override fun countFlowsByName(name: String, appLaunchId: String): Int =
        count("$NAME = ? AND $APP_LAUNCH_ID = ? AND $ENDED_AT IS NULL", arrayOf(name, appLaunchId))

    /**
     * Removes running and ended flows of the launch alike. A failure reads as 0.
     */
    override fun clearFlows(appLaunchId: String): Int =
        safely { apmDb().delete(TABLE, "$APP_LAUNCH_ID = ?", arrayOf(appLaunchId)) } ?: 0

    override fun updateFlowCountState(count: Int, waiting: Boolean?, appLaunchId: String): Int {
        // Running flows of the launch, oldest first, cut to the first count ids. A negative count
        // makes take throw, and that happens outside safely.
        val ids = ids("$APP_LAUNCH_ID = ? AND $ENDED_AT IS NULL", arrayOf(appLaunchId)).take(count)
        // A null waiting value is written as 0, the same as false.
        val values = ContentValues().apply { put(WAITING, if (waiting == true) 1 else 0) }
        // Each id is updated on its own, and the rows changed are summed.
        return ids.sumOf { update(values, "$ID = ?", arrayOf(it.toString())) }
    }

    /**
     * Only flows without a session uuid are moved, so flows that already have a session keep it.
     */
    override fun moveFlowsToSession(sessionUuid: String, appLaunchId: String): Int =
        update(ContentValues().apply { put(SESSION_UUID, sessionUuid) }, "$APP_LAUNCH_ID = ? AND $SESSION_UUID IS NULL", arrayOf(appLaunchId))

    override fun assignSession(sessionId: String, appLaunchId: String) {
        update(ContentValues().apply { put(SESSION_ID, sessionId) }, "$APP_LAUNCH_ID = ? AND $SESSION_ID IS NULL", arrayOf(appLaunchId))
    }

    /**
     * Covers every flow of the launch. getFlowsBySession returns only rows with enabled = 1.
     */
    override fun updateFlowsEnabledFlag(enabled: Boolean, appLaunchId: String): Int =
        update(ContentValues().apply { put(ENABLED, if (enabled) 1 else 0) }, "$APP_LAUNCH_ID = ?", arrayOf(appLaunchId))

    override fun updateFlowAttributeValue(name: String, key: String, value: String, appLaunchId: String): Int {
        val (id, attributes) = latest(name, appLaunchId) ?: return 0
        // An absent key yields 0 and nothing is written. A missing key is never added here.
        if (!attributes.has(key)) return 0
        return setAttributes(id, attributes.put(key, value))
    }

    /**
     * RUNNING_NAMED matches every running flow of the name in the launch, not just the latest, and
     * they all get the same end stamp.
     */
    override fun updateFlowLongAttribute(name: String, endedAt: Long, appLaunchId: String): Int =
        update(ContentValues().apply { put(ENDED_AT, endedAt) }, RUNNING_NAMED, arrayOf(name, appLaunchId))

    override fun updateFlowStringAttribute(name: String, key: String, appLaunchId: String): Int {
        val (id, attributes) = latest(name, appLaunchId) ?: return 0
        // JSONObject.remove returns null when the key is absent, so nothing is written and 0 is
        // returned.
        if (attributes.remove(key) == null) return 0
        return setAttributes(id, attributes)
    }

    override fun updateFlowIntAttribute(name: String, forceEnded: Int, appLaunchId: String): Int =
        update(ContentValues().apply { put(FORCE_ENDED, forceEnded) }, RUNNING_NAMED, arrayOf(name, appLaunchId))

    override fun updateFlowDurationFlag(appLaunchId: String, flowId: Int) {
        update(ContentValues().apply { put(VALID_DURATION, 1) }, "$ID = ? AND $APP_LAUNCH_ID = ?", arrayOf(flowId.toString(), appLaunchId))
    }

    /**
     * Gives only ended, enabled flows, sorted by id ascending.
     */
    override fun getFlowsBySession(sessionUuid: String): List<AppFlowRecord> =
        query("$SESSION_UUID = ? AND $ENDED_AT IS NOT NULL AND $ENABLED = 1", arrayOf(sessionUuid))

    /**
     * Runs one query per uuid and joins the results in list order. Running and disabled flows of
     * the launch are included.
     */
    override fun queryFlowsBySessions(sessionUuids: List<String>, appLaunchId: String): List<AppFlowRecord> =
        sessionUuids.flatMap { query("$SESSION_UUID = ? AND $APP_LAUNCH_ID = ?", arrayOf(it, appLaunchId)) }

    override fun dropFlowsOverLimit(sessionUuid: String, limit: Int): Int = trim(sessionUuid, limit)

    override fun trimSessionFlows(sessionUuid: String, limit: Int): Int = trim(sessionUuid, limit)

    override fun getWaitingFlowsCount(sessionUuid: String): Int =
        count("$SESSION_UUID = ? AND $WAITING = 1 AND $ENDED_AT IS NULL", arrayOf(sessionUuid))

    override fun clear() {
        safely { apmDb().delete(TABLE, null, null) }
    }

    /**
     * Reads the ended flows oldest first and drops the newest limit ids from the delete list. For
     * example, 7 ended flows with a limit of 5 delete the 2 oldest. A negative limit counts as 0
     * and deletes all ended flows. Running flows are never trimmed.
     */
    private fun trim(sessionUuid: String, limit: Int): Int =
        ids("$SESSION_UUID = ? AND $ENDED_AT IS NOT NULL", arrayOf(sessionUuid)).dropLast(limit.coerceAtLeast(0))
            .sumOf { id -> safely { apmDb().delete(TABLE, "$ID = ?", arrayOf(id.toString())) } ?: 0 }

    /**
     * Sorting by id descending with a limit of 1 picks the newest flow of the name in the launch.
     * A NULL attributes column is read as an empty object.
     */
    private fun latest(name: String, appLaunchId: String): Pair<Long, JSONObject>? = safely {
        apmDb().query(TABLE, arrayOf(ID, ATTRIBUTES), "$NAME = ? AND $APP_LAUNCH_ID = ?", arrayOf(name, appLaunchId), null, null, "$ID DESC", "1")
            ?.use { if (it.moveToFirst()) it.getLong(0) to JSONObject(it.getString(1) ?: "{}") else null }
    }

    private fun setAttributes(id: Long, attributes: JSONObject): Int =
        update(ContentValues().apply { put(ATTRIBUTES, attributes.toString()) }, "$ID = ?", arrayOf(id.toString()))

    private fun update(values: ContentValues, selection: String, args: Array<String>): Int =
        safely { apmDb().update(TABLE, values, selection, args) } ?: 0

    private fun count(selection: String, args: Array<String>): Int = ids(selection, args).size

    /**
     * The cursor is read until moveToNext fails and is closed by use. A null cursor yields an
     * empty list.
     */
    private fun ids(selection: String, args: Array<String>): List<Long> = safely {
        apmDb().query(TABLE, arrayOf(ID), selection, args, null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) else null }.toList()
        }
    } ?: emptyList()

    private fun query(selection: String, args: Array<String>): List<AppFlowRecord> = safely {
        apmDb().query(TABLE, null, selection, args, null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toRecord() else null }.toList()
        }
    } ?: emptyList()

    private fun Cursor.toRecord(): AppFlowRecord {
        fun string(column: String): String? = getString(getColumnIndexOrThrow(column))
        fun long(column: String): Long = getLong(getColumnIndexOrThrow(column))
        // Each attribute value is read with getString, which gives a string form even for values
        // that are not strings.
        val attributes = JSONObject(string(ATTRIBUTES) ?: "{}")
        return AppFlowRecord(
            id = long(ID),
            name = string(NAME).orEmpty(),
            firstActiveAt = long(FIRST_ACTIVE_AT),
            endedAt = long(ENDED_AT),
            appLaunchId = string(APP_LAUNCH_ID).orEmpty(),
            sessionUUID = string(SESSION_UUID),
            sessionId = string(SESSION_ID),
            forceEnded = long(FORCE_ENDED) == 1L,
            attributes = attributes.keys().asSequence().associateWith { attributes.getString(it) },
        )
    }

    /**
     * Failures are logged under the "APM app flows" label.
     */
    private inline fun <T> safely(block: () -> T): T? = apmSafely("APM app flows", block)

    private companion object {
        const val TABLE = "apm_app_flows"
        const val ID = "id"
        const val NAME = "name"
        const val FIRST_ACTIVE_AT = "first_active_at"
        const val ENDED_AT = "ended_at"
        const val APP_LAUNCH_ID = "app_launch_id"
        const val SESSION_UUID = "session_uuid"
        const val SESSION_ID = "session_id"
        const val FORCE_ENDED = "force_ended"
        const val VALID_DURATION = "valid_duration"
        const val ENABLED = "enabled"
        const val WAITING = "waiting"
        const val ATTRIBUTES = "attributes"
        // Shared by the end and force-end updates: running flows of one name in one launch.
        const val RUNNING_NAMED = "$NAME = ? AND $APP_LAUNCH_ID = ? AND $ENDED_AT IS NULL"
    }
}
