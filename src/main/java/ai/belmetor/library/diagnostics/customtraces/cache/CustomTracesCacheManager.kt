/*
 * Declares the storage side of the SDK's own traces: the id that startTrace returns is the key for
 * ending a trace and for its attributes. Traces are removed by name, all at once, once synced, or
 * while they have no end.
 */
package ai.belmetor.library.diagnostics.customtraces.cache

import ai.belmetor.library.diagnostics.customtraces.model.IBGCustomTrace

internal interface CustomTracesCacheManager {
    /**
     * @return the stored trace's id, or -1
     */
    fun startTrace(trace: IBGCustomTrace): Long

    fun logTrace(name: String, startTime: Long, duration: Long, isInBackground: Boolean)

    fun clearTracesByName(names: Array<String>)

    fun deleteAll()

    fun clearSyncedTraces(syncedTraces: List<IBGCustomTrace?>)

    fun endTrace(traceId: Long, endTime: Long, isInBackground: Boolean): Boolean

    fun getAllTraces(): List<IBGCustomTrace>

    fun removeUnEndedTraces()

    fun setAttribute(traceId: Long, key: String, value: String?): Boolean

    fun updateAttribute(traceId: Long, key: String, value: String?): Boolean
}
