/*
 * Chains event flows: each event goes to the children in list order until one returns false, and
 * the composite is active when any child is active.
 */
package ai.belmetor.apm.webview.webview_trace.flow

import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent

internal class CompositeFlow(
    private val flows: List<EventFlow>,
) : EventFlow {

    override fun acceptEvent(event: WebViewEvent): Boolean {
        var canContinue = true
        for (flow in flows) {
            canContinue = flow.acceptEvent(event)
            if (!canContinue) break
        }
        // With no flows the loop never runs, so an empty composite accepts every event.
        return canContinue
    }

    override fun isActive(): Boolean {
        if (flows.isEmpty()) return false
        return flows.any { it.isActive() }
    }

    override fun getEvent(): WebViewEvent? {
        return flows.firstOrNull { it.getEvent() != null }?.getEvent()
    }
}
