package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.apm.webview.webview_trace.model.WebViewCacheModel

/**
 * The stored page traces (table apm_web_view_trace), each tied to a UI trace.
 */
internal interface WebViewTraceDataSource {
    fun insertTrace(webViewModel: WebViewCacheModel, traceId: Long): Long

    fun getSessionId(traceId: Long): String?

    fun getTracesByUiTraceId(traceId: Long): List<WebViewCacheModel>?

    fun deleteTracesBySession(sessionId: String, limit: Int): Int

    fun deleteOldTraces(limit: Int): Int

    fun clearAll()
}
