/*
 * Keeps the SDK's own traces as rows of the diagnostics database, fetching the database through
 * the supplied lambda on every call. A started trace is stored with -1 for end_time and duration,
 * which marks it as running until endTrace fills them in, while logTrace stores a finished trace
 * in one insert. getAllTraces reads every trace row and then every attribute row and joins them in
 * memory by trace id.
 */
package ai.belmetor.library.diagnostics.customtraces.cache

import ai.belmetor.library.diagnostics.customtraces.model.IBGCustomTrace
import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg

/**
 * Traces in diagnostics_custom_traces and their attributes in custom_traces_attributes (removed
 * with their trace).
 */
internal class CustomTracesCacheManagerImpl(private val database: () -> DiagnosticsDbManager) :
    CustomTracesCacheManager {

    /**
     * The -1 end_time and duration mark the trace as running, which endTrace and
     * removeUnEndedTraces both rely on.
     */
    override fun startTrace(trace: IBGCustomTrace): Long =
        database().insertOrIgnore(TRACES, null, traceValues(trace.name, trace.startTimeStamp, -1, -1, trace.isInBackground, false))

    /**
     * The end time is derived from the duration: start 1000 and duration 250 store end_time 1250,
     * and both background flags take isInBackground.
     */
    override fun logTrace(name: String, startTime: Long, duration: Long, isInBackground: Boolean) {
        database().insertOrIgnore(
            TRACES,
            null,
            traceValues(name, startTime, startTime + duration, duration, isInBackground, isInBackground),
        )
    }

    /**
     * Each name gets its own delete, so an empty array deletes nothing; attribute rows go with
     * their trace through the cascading foreign key.
     */
    override fun clearTracesByName(names: Array<String>) {
        names.forEach { database().delete(TRACES, "name = ?", listOf(IBGWhereArg(it, false))) }
    }

    override fun deleteAll() {
        database().delete(TRACES, null, null)
    }

    /**
     * Null entries are skipped; only the id is matched, so an unsaved trace with id -1 matches no
     * row.
     */
    override fun clearSyncedTraces(syncedTraces: List<IBGCustomTrace?>) {
        syncedTraces.filterNotNull().forEach { deleteTrace(it.id) }
    }

    /**
     * Ends a running trace; its duration counts from the stored start.
     */
    override fun endTrace(traceId: Long, endTime: Long, isInBackground: Boolean): Boolean {
        // Only a stored trace that is still running can be ended, so an unknown id or a second
        // endTrace on the same trace returns false.
        val trace = getAllTraces().firstOrNull { it.id == traceId && it.endTime == -1L } ?: return false
        val values = IBGContentValues().apply {
            put("end_time", endTime, false)
            // For example, a stored start of 1000 and an endTime of 1600 give a duration of 600.
            put("duration", endTime - trace.startTimeStamp, false)
            put("ended_in_bg", if (isInBackground) 1 else 0, false)
        }
        return database().update(TRACES, values, "id = ?", listOf(IBGWhereArg(traceId.toString(), false))) > 0
    }

    override fun getAllTraces(): List<IBGCustomTrace> {
        // Keying by id keeps the rows in query order and lets each attribute row find its trace
        // with one lookup.
        val traces = LinkedHashMap<Long, IBGCustomTrace>()
        database().query(TRACES, null, null, null, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val trace = IBGCustomTrace(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time")),
                    isInBackground = cursor.getInt(cursor.getColumnIndexOrThrow("started_in_bg")) == 1,
                    startTimeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("start_time")),
                    endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_time")),
                    duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                    endedInBackground = cursor.getInt(cursor.getColumnIndexOrThrow("ended_in_bg")) == 1,
                )
                traces[trace.id] = trace
            }
        }
        // An attribute whose trace_id matches no loaded trace is dropped by the null-safe call.
        database().query(ATTRIBUTES, null, null, null, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                traces[cursor.getLong(cursor.getColumnIndexOrThrow("trace_id"))]?.attributes?.put(
                    cursor.getString(cursor.getColumnIndexOrThrow("attribute_key")),
                    cursor.getString(cursor.getColumnIndexOrThrow("attribute_value")),
                )
            }
        }
        return traces.values.toList()
    }

    override fun removeUnEndedTraces() {
        // Deletes only traces that were never ended; their attribute rows go through the cascading
        // foreign key.
        database().delete(TRACES, "end_time = ?", listOf(IBGWhereArg("-1", false)))
    }

    /**
     * Adds an attribute that the trace doesn't have yet; a null value adds nothing.
     */
    override fun setAttribute(traceId: Long, key: String, value: String?): Boolean {
        // An attribute is set only once: when the key already exists, false is returned and the
        // stored value stays, and only updateAttribute can change it.
        if (value == null || hasAttribute(traceId, key)) return false
        val values = IBGContentValues().apply {
            put("trace_id", traceId, false)
            put("attribute_key", key, false)
            put("attribute_value", value, false)
        }
        // A result of -1 from insertOrIgnore means no row was added, which this reports as false.
        return database().insertOrIgnore(ATTRIBUTES, null, values) != -1L
    }

    /**
     * Changes an attribute the trace has; a null value removes it.
     */
    override fun updateAttribute(traceId: Long, key: String, value: String?): Boolean {
        val args = listOf(IBGWhereArg(traceId.toString(), false), IBGWhereArg(key, false))
        // A null value deletes the row, and the result is true only when such a row existed.
        if (value == null) return database().delete(ATTRIBUTES, ATTRIBUTE_WHERE, args) > 0
        val values = IBGContentValues().apply { put("attribute_value", value, false) }
        // No row changes when the key was never set, so this returns false and adds nothing.
        return database().update(ATTRIBUTES, values, ATTRIBUTE_WHERE, args) > 0
    }

    /**
     * A null cursor counts as no attribute.
     */
    private fun hasAttribute(traceId: Long, key: String): Boolean =
        database().query(
            ATTRIBUTES,
            null,
            ATTRIBUTE_WHERE,
            listOf(IBGWhereArg(traceId.toString(), false), IBGWhereArg(key, false)),
            null,
            null,
            null,
        )?.use { it.count > 0 } ?: false

    private fun deleteTrace(id: Long) {
        database().delete(TRACES, "id = ?", listOf(IBGWhereArg(id.toString(), false)))
    }

    /**
     * Builds the same set of columns for started and logged traces, storing the background flags
     * as 1 or 0.
     */
    private fun traceValues(
        name: String,
        startTime: Long,
        endTime: Long,
        duration: Long,
        startedInBackground: Boolean,
        endedInBackground: Boolean,
    ) = IBGContentValues().apply {
        put("name", name, false)
        put("start_time", startTime, false)
        put("end_time", endTime, false)
        put("duration", duration, false)
        put("started_in_bg", if (startedInBackground) 1 else 0, false)
        put("ended_in_bg", if (endedInBackground) 1 else 0, false)
    }

    private companion object {
        const val TRACES = "diagnostics_custom_traces"
        const val ATTRIBUTES = "custom_traces_attributes"
        /**
         * The placeholders are bound in order: the trace id, then the attribute key.
         */
        const val ATTRIBUTE_WHERE = "trace_id = ? AND attribute_key = ?"
    }
}
