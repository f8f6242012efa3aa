package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations
import ai.belmetor.apm.webview.webview_trace.model.WebViewCacheModel

/**
 * Stores page traces within the request and store limits.
 */
internal interface WebViewTraceHandler {
    fun insert(model: WebViewCacheModel, uiTraceId: Long)

    /** Deletes every stored page trace. */
    fun clean()
}

internal class WebViewEventHandlerImpl(
    private val dataSource: WebViewTraceDataSource,
    private val sessionCache: SessionMetaDataCacheHandler,
    private val configurations: WebViewTraceConfigurations,
    private val logger: InternalLogger,
) : WebViewTraceHandler {

    /**
     * Beyond the request limit the session's oldest page traces go, beyond the store limit the
     * oldest of all sessions.
     */
    override fun insert(model: WebViewCacheModel, uiTraceId: Long) {
        if (dataSource.insertTrace(model, uiTraceId) == -1L) return
        logger.logInfo("WebView trace of ${model.url} stored for UI trace $uiTraceId")
        dataSource.getSessionId(uiTraceId)?.let {
            dataSource.deleteTracesBySession(it, configurations.getConstrainedRequestLimit())
        }
        dataSource.deleteOldTraces(configurations.getConstrainedStoreLimit())
    }

    override fun clean() = dataSource.clearAll()
}
