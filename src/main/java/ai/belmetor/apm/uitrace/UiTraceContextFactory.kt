/*
 * Builds a UiTraceContext for a trace id by creating a fresh cache model tagged with that id, then
 * deriving the WebView listener and power callback from it.
 */
package ai.belmetor.apm.uitrace

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.util.powermanagement.PowerManagementCallback
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceListener
import ai.belmetor.library.factory.ParameterizedFactory

internal class UiTraceContextFactory(
    private val webViewTraceFactory: ParameterizedFactory<WebViewTraceListener?, Long>?,
    private val powerManagementCallbackFactory: ParameterizedFactory<out PowerManagementCallback, TraceCacheModel>
) : ParameterizedFactory<UiTraceContext, Long> {

    override fun create(traceId: Long): UiTraceContext {
        val cacheModel = TraceCacheModel().apply { setTraceId(traceId) }
        // The listener is null when no WebView factory is given or it returns null; the power
        // callback receives this same model, so its limits apply to this trace.
        val webViewHandler = webViewTraceFactory?.create(cacheModel.getTraceId())
        val powerManagementCallback = powerManagementCallbackFactory.create(cacheModel)
        return UiTraceContext(cacheModel, webViewHandler, powerManagementCallback)
    }
}
