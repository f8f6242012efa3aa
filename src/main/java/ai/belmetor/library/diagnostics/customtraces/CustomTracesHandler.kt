/*
 * Declares how callers work with the SDK's own traces: a trace is either started and later ended
 * or tagged by its stored id, or logged at once with both times. Traces leave storage by flag, all
 * together, once synced, or while they are still running.
 */
package ai.belmetor.library.diagnostics.customtraces

import ai.belmetor.library.diagnostics.customtraces.model.IBGCustomTrace

/**
 * Traces the SDK records about itself, kept in the diagnostics database until synced.
 */
internal interface CustomTracesHandler {
    fun startTrace(name: String, startTime: Long): IBGCustomTrace?

    fun logTrace(name: String, startTime: Long, endTime: Long)

    fun clearTracesByFlag(flagName: String)

    fun clearCache()

    fun clearSyncedTraces(syncedTraces: List<IBGCustomTrace?>?)

    fun endTrace(traceId: Long, endTime: Long, isInBackground: Boolean): Boolean?

    fun getAllTraces(): List<IBGCustomTrace?>

    fun removeUnEndedTraces()

    fun setAttribute(traceId: Long, key: String, value: String?): Boolean?

    fun updateAttribute(traceId: Long, key: String, value: String?): Boolean?
}
