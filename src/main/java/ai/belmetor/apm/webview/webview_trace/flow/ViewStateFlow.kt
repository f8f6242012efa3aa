/*
 * Type 4 arms the flow. A type 0 event that arrives while armed is parked with its end flag as
 * VIEW_ENDED, and a following type 5 that is a non-overridden UrlLoadingEndedEvent promotes it to
 * ACTIVE. A type 0 outside the armed state after the first one makes the flow active at once. Any
 * other path falls back to IDLE. Each step that parks or activates an event returns false to stop
 * the chain.
 */
package ai.belmetor.apm.webview.webview_trace.flow

import ai.belmetor.apm.webview.webview_trace.model.event.UrlLoadingEndedEvent
import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent

internal class ViewStateFlow : EventFlow {

    companion object {
        private const val INITIAL: Byte = 0
        private const val IDLE: Byte = 1
        private const val WAITING_FOR_VIEW: Byte = 2
        private const val VIEW_ENDED: Byte = 3
        private const val ACTIVE: Byte = 4
    }

    private var state: Byte = INITIAL
    private var lastEvent: WebViewEvent? = null

    override fun acceptEvent(event: WebViewEvent): Boolean = when (event.eventType) {
        // URL loading override started
        4 -> setWaiting()
        5 -> handleResumeEvent(event)
        0 -> handleStateEvent(event)
        else -> handleDefaultState()
    }

    private fun setWaiting(): Boolean {
        state = WAITING_FOR_VIEW
        lastEvent = null
        return true
    }

    private fun handleStateEvent(event: WebViewEvent): Boolean = when {
        state == WAITING_FOR_VIEW -> {
            state = VIEW_ENDED
            lastEvent = event.withEndFlag(true)
            false
        }
        // Only the very first type 0 seen from INITIAL is let through; after that, a type 0
        // outside the waiting state activates the flow immediately.
        state == INITIAL -> {
            resetToIdle()
            true
        }
        else -> {
            state = ACTIVE
            lastEvent = event.withEndFlag(true)
            false
        }
    }

    private fun handleResumeEvent(event: WebViewEvent): Boolean =
        if (state == VIEW_ENDED && isUnfinished(event)) {
            state = ACTIVE
            false
        } else {
            // Any other type 5 discards the parked event and lets the chain continue.
            resetToIdle()
            true
        }

    private fun isUnfinished(event: WebViewEvent): Boolean =
        event is UrlLoadingEndedEvent && !event.didOverrideUrl

    private fun handleDefaultState(): Boolean = when (state) {
        // Other events keep a pending wait or a parked view, so the sequence 4, 8, 0 still reaches
        // VIEW_ENDED.
        WAITING_FOR_VIEW, VIEW_ENDED -> true
        else -> {
            resetToIdle()
            true
        }
    }

    override fun isActive() = state == ACTIVE

    private fun resetToIdle() {
        state = IDLE
        lastEvent = null
    }

    override fun getEvent(): WebViewEvent? =
        lastEvent?.takeIf { isActive() }
}
