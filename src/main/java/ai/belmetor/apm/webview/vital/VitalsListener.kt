package ai.belmetor.apm.webview.vital

/**
 * Receives the web vitals a page reports.
 */
interface VitalsListener {
    fun onCls(value: Double)

    fun onFid(value: Double)

    fun onLCP(value: Double)
}
