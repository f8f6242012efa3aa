package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.apm.webview.vital.VitalsListener
import ai.belmetor.library.factory.ParameterizedFactory
import java.util.concurrent.Executor

/**
 * Builds, per WebView thread, the listener that adds the page's web vitals to its trace. LCP and
 * FID arrive in milliseconds and are kept in microseconds.
 */
internal class WebViewTraceFactory(
    private val repository: WebViewTraceRepository?,
    private val executor: Executor,
) : ParameterizedFactory<VitalsListener, Long> {

    override fun create(type: Long): VitalsListener = object : VitalsListener {
        override fun onCls(value: Double) = add("cls", value)

        override fun onFid(value: Double) = add("fid_mus", value * 1000)

        override fun onLCP(value: Double) = add("lcp_mus", value * 1000)

        private fun add(key: String, value: Double) {
            executor.execute { repository?.addVital(type, key, value) }
        }
    }
}
