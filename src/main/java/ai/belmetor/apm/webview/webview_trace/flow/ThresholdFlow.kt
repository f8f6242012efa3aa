/*
 * Measures the gap between consecutive timed events and stops the chain once a gap exceeds the
 * configured maximum callback threshold. It then offers the later event flagged as an end.
 */
package ai.belmetor.apm.webview.webview_trace.flow

import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations
import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent

internal class ThresholdFlow(
    private val configurations: WebViewTraceConfigurations,
) : EventFlow {

    private var exceeded = false
    private var previousEvent: WebViewEvent? = null

    override fun acceptEvent(event: WebViewEvent): Boolean {
        // Untimed events neither move the baseline nor change the exceeded flag.
        if (!event.isTimed) return true

        val previous = previousEvent
        if (previous == null) {
            previousEvent = event
            return true
        }

        val durationMillis = event.eventTimeMetricCapture
            .getDurationMillisStartingFrom(previous.eventTimeMetricCapture)
        previousEvent = event
        // Each timed event re-evaluates the flag; with a 500 ms limit, gaps of 700 then 200 give
        // true then false.
        exceeded = durationMillis > configurations.getMaxCallbackThresholdMs()

        return !exceeded
    }

    override fun isActive() = exceeded

    override fun getEvent(): WebViewEvent? =
        previousEvent
            ?.takeIf { isActive() }
            ?.withEndFlag(true)
}
