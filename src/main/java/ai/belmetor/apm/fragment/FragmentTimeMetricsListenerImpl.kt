/*
 * Forwards each fragment lifecycle callback to the current fragment spans handler under the
 * callback's name, passing the fragment object and its class's simple name. The handler is fetched
 * from the provider for every event, so a replaced handler is used at once, and while the provider
 * returns null the events are dropped.
 */
package ai.belmetor.apm.fragment

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.handler.fragment.FragmentSpansHandler
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.model.EventTimeMetricCapture
import androidx.fragment.app.Fragment

/**
 * Hands every fragment lifecycle event to the fragment spans handler, the fragment named by its
 * class.
 */
internal class FragmentTimeMetricsListenerImpl(
    private val handlerProvider: DependencyProvider<FragmentSpansHandler?>,
    @Suppress("UNUSED_PARAMETER") sessionHandler: SessionHandler,
) : FragmentTimeMetricsListener {

    /**
     * These event strings are what the handler matches; the resumed one must stay equal to the
     * handler's resume constant, or no span would ever close.
     */
    override fun onFragmentAttached(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentAttached", capture)

    override fun onFragmentCreated(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentCreated", capture)

    override fun onFragmentViewCreated(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentViewCreated", capture)

    override fun onFragmentActivityCreated(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentActivityCreated", capture)

    override fun onFragmentStarted(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentStarted", capture)

    override fun onFragmentResumed(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentResumed", capture)

    override fun onFragmentPaused(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPaused", capture)

    override fun onFragmentStopped(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentStopped", capture)

    override fun onFragmentViewDestroyed(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentViewDestroyed", capture)

    override fun onFragmentDestroyed(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentDestroyed", capture)

    override fun onFragmentDetached(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentDetached", capture)

    override fun onFragmentPreAttached(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPreAttached", capture)

    override fun onFragmentPreCreated(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPreCreated", capture)

    override fun onFragmentPreViewCreated(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPreViewCreated", capture)

    override fun onFragmentPreActivityCreated(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPreActivityCreated", capture)

    override fun onFragmentPreStarted(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPreStarted", capture)

    override fun onFragmentPreResumed(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPreResumed", capture)

    override fun onFragmentPreStopped(fragment: Fragment, capture: EventTimeMetricCapture) = record(fragment, "onFragmentPreStopped", capture)

    /**
     * Only drops the open spans through stop; spans already stored are kept.
     */
    override fun clearFragments() {
        handlerProvider()?.stop()
    }

    /**
     * Two fragments of the same class record under the same name; the fragment object is passed as
     * well, and the spans handler keys open events by it.
     */
    private fun record(fragment: Fragment, event: String, capture: EventTimeMetricCapture) {
        handlerProvider()?.onFragmentEvent(fragment, fragment.javaClass.simpleName, event, capture)
    }
}
