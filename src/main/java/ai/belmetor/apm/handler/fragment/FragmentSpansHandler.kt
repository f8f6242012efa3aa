package ai.belmetor.apm.handler.fragment

import ai.belmetor.apm.model.EventTimeMetricCapture

/** Turns fragments' lifecycle events into stored fragment spans. */
interface FragmentSpansHandler {
    /** Records one lifecycle event; the fragment's resume closes its span and stores it. */
    fun onFragmentEvent(fragment: Any, fragmentName: String, event: String, capture: EventTimeMetricCapture)

    /** Drops the open spans. */
    fun stop()

    /** Drops the open and the stored spans. */
    fun clear()

    /** The spans stored before the session began join it, up to the session limit. */
    fun onNewSession(sessionId: String)
}
