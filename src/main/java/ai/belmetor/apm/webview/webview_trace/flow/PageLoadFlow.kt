/*
 * Tracks whether a page load completed. Event type 6 arms the flow and a following type 7
 * completes it. Types 0 to 3 reset it, as does any other type unless the flow is armed. It never
 * stops the chain and never supplies an event.
 */
package ai.belmetor.apm.webview.webview_trace.flow

import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent

internal class PageLoadFlow : EventFlow {

    companion object {
        private const val STATE_IDLE: Byte = 0
        private const val STATE_READY: Byte = 1
        private const val STATE_DONE: Byte = 2
    }

    private var state: Byte = STATE_IDLE

    override fun acceptEvent(event: WebViewEvent): Boolean {
        when (event.eventType) {
            0, 1, 2, 3 -> markIdle()
            // page started
            6 -> markReady()
            // page finished
            7 -> markDone()
            else -> resetIfNotReady()
        }
        return true
    }

    override fun isActive(): Boolean = state == STATE_DONE

    override fun getEvent(): WebViewEvent? = null

    private fun resetIfNotReady() {
        if (state != STATE_READY) markIdle()
    }

    private fun markDone() {
        // A finish counts only after a start: 6, 8, 7 ends DONE because 8 leaves READY alone,
        // while a 7 straight from IDLE stays IDLE.
        if (state != STATE_IDLE) state = STATE_DONE
    }

    private fun markReady() {
        state = STATE_READY
    }

    private fun markIdle() {
        state = STATE_IDLE
    }
}
