package ai.belmetor.apm.uitrace.repo

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.uitrace.UiTraceContext
import ai.belmetor.apm.uitrace.model.UiTraceEndParams
import ai.belmetor.apm.uitrace.model.UiTraceInitParams

/**
 * The UI traces in progress, keyed by a runtime id (e.g. the activity's name and hash).
 */
internal interface UiTraceRepository {
    fun startTrace(runtimeTraceId: String, initModel: UiTraceInitParams)

    fun createTrace(runtimeTraceId: String, traceId: Long): UiTraceContext?

    fun getOrCreateTrace(runtimeTraceId: String, traceId: Long): UiTraceContext?

    /** Trims the stored traces of the session to the limits. */
    fun endSession(sessionId: String)

    /**
     * Ends the trace and stores it.
     *
     * @return the stored trace, or null when there was none or it could not be stored
     */
    fun stopTrace(runtimeTraceId: String, params: UiTraceEndParams): TraceCacheModel?

    /** Ends and stores every trace in progress. */
    fun updateAllTraces(params: UiTraceEndParams)

    fun clearAll()
}
