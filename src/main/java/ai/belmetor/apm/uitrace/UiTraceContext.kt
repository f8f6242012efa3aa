/*
 * Groups one trace's cache model with its optional WebView trace listener and its power-management
 * callback, as built by UiTraceContextFactory.
 */
package ai.belmetor.apm.uitrace

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.util.powermanagement.PowerManagementCallback
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceListener

class UiTraceContext(
    val cacheModel: TraceCacheModel,
    val webViewHandler: WebViewTraceListener?,
    val powerManagementCallback: PowerManagementCallback
)
