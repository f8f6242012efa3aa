package ai.belmetor.apm.uitrace.handler

import ai.belmetor.apm.uitrace.UiTraceContext
import ai.belmetor.apm.uitrace.model.UiTraceEndParams
import ai.belmetor.apm.uitrace.model.UiTraceInitParams

/**
 * Fills a trace's cache model as the trace starts and ends.
 */
internal interface TraceWrapperHandler {
    fun initTrace(traceWrapper: UiTraceContext, initModel: UiTraceInitParams)

    fun endTrace(traceWrapper: UiTraceContext, endModel: UiTraceEndParams)

    fun clearTrace(traceWrapper: UiTraceContext)
}
