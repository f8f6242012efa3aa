package ai.belmetor.apm.webview.webview_trace.util

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations
import android.util.DisplayMetrics

/**
 * Tells whether a WebView of the given size is large: it covers the whole screen, or with partial
 * view on, at least the configured share of it.
 */
internal class SizeEventResolver(
    private val displayMetricsProvider: DependencyProvider<*>,
    private val configurations: WebViewTraceConfigurations,
) {
    /** @return null when the screen size is unknown */
    fun resolve(width: Int, height: Int): Boolean? {
        val metrics = displayMetricsProvider() as DisplayMetrics? ?: return null
        val screenArea = metrics.widthPixels.toFloat() * metrics.heightPixels
        if (screenArea <= 0) return null
        val share = width.toFloat() * height / screenArea
        val threshold = if (configurations.isPartialViewEnabled()) configurations.getPartialViewPercentage() else 1F
        return share >= threshold
    }
}
