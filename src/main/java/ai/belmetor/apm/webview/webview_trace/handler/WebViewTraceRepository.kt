/*
 * Keeps at most one page trace in progress per WebView thread, in a map shared by every method and
 * locked by synchronizing on that map. A load event starts a trace and first saves any trace still
 * open on that thread. Later events go to that thread's flow group, which may return an end event
 * that closes and saves the trace. Size events only set the full-screen flag. endTrace saves every
 * open trace and empties the map.
 */
package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations
import ai.belmetor.apm.webview.webview_trace.model.WebViewCacheModel
import ai.belmetor.apm.webview.webview_trace.model.WebViewTraceModel
import ai.belmetor.apm.webview.webview_trace.model.event.LoadEvent
import ai.belmetor.apm.webview.webview_trace.model.event.LoadUrlEvent
import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent
import ai.belmetor.apm.webview.webview_trace.model.event.WebViewSizeEvent
import ai.belmetor.library.map.Mapper

/**
 * The page traces of one UI trace, one in progress per WebView thread.
 */
internal interface WebViewTraceRepository {
    fun addEvent(threadId: Long, event: WebViewEvent)

    fun addVital(threadId: Long, key: String, value: Double)

    fun hasSizeEvent(threadId: Long): Boolean

    fun isTracing(threadId: Long): Boolean

    /** Stores the finished page traces of the UI trace and forgets them all. */
    fun endTrace(traceId: Long)
}

internal class WebViewTraceRepositoryImpl(
    private val configurations: WebViewTraceConfigurations,
    private val handler: WebViewTraceHandler,
    private val flowsProvider: DependencyProvider<*>,
    private val mapper: Mapper<WebViewTraceModel, WebViewCacheModel?>,
    private val traces: MutableMap<Long, Pair<WebViewTraceModel, WebViewTraceFlowHandlerGroup>>,
) : WebViewTraceRepository {

    override fun addEvent(threadId: Long, event: WebViewEvent) = synchronized(traces) {
        // When tracing is off, every event is dropped, including loads, so no trace starts.
        if (!configurations.enabled) return
        val current = traces[threadId]
        // Size events never reach the flows and never start a trace; with no open trace they are
        // lost.
        if (event is WebViewSizeEvent) {
            current?.first?.isFullScreen = event.isLargeWebView
            return
        }
        current?.let { (model, flows) ->
            flows.onEvent(event)?.let { end ->
                if (model.lastEventTimeCapture == null) model.lastEventTimeCapture = end.eventTimeMetricCapture
                // Removing before saving means the startTrace call below finds nothing to save
                // again when the ending event is also a load.
                traces.remove(threadId)
                save(model)
            } ?: run {
                // With no end yet, the first event after the page loaded sets the last event time,
                // and later events leave it unchanged.
                if (flows.isPageLoaded() && model.lastEventTimeCapture == null) {
                    model.lastEventTimeCapture = event.eventTimeMetricCapture
                }
            }
        }
        // The open trace's flows see the load first and may close that trace; only then does the
        // load start a new one.
        if (event is LoadEvent) startTrace(threadId, event)
    }

    private fun startTrace(threadId: Long, event: LoadEvent) {
        // A new load replaces an unfinished trace, which is saved as it stands.
        traces.remove(threadId)?.let { save(it.first) }
        // If the provider gives no flow group, no trace starts, but the previous trace has already
        // been saved.
        val flows = flowsProvider() as WebViewTraceFlowHandlerGroup? ?: return
        flows.onEvent(event)
        val model = WebViewTraceModel(
            uiTraceId = event.traceId,
            url = (event as? LoadUrlEvent)?.url,
            firstEventTimeCapture = event.eventTimeMetricCapture,
        )
        traces[threadId] = model to flows
    }

    override fun addVital(threadId: Long, key: String, value: Double) = synchronized(traces) {
        // Adding a pair to the map replaces an earlier value under the same key.
        traces[threadId]?.first?.let { it.vitals = it.vitals.orEmpty() + (key to value) }
        Unit
    }

    override fun hasSizeEvent(threadId: Long): Boolean =
        synchronized(traces) { traces[threadId]?.first?.hasFullScreen() == true }

    override fun isTracing(threadId: Long): Boolean = synchronized(traces) { traces.containsKey(threadId) }

    override fun endTrace(traceId: Long) = synchronized(traces) {
        traces.values.forEach { save(it.first) }
        traces.clear()
    }

    /** A page trace is stored only once the page finished loading or a flow ended it. */
    private fun save(model: WebViewTraceModel) {
        mapper.map(model)?.let { handler.insert(it, model.uiTraceId) }
    }
}
