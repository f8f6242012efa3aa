package ai.belmetor.library.core.eventbus.instabugeventbus.operators

import ai.belmetor.library.core.eventbus.instabugeventbus.AbstractOperatorEventBus
import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus

/**
 * filter the events and drop any event equal to the last posted event
 *
 */
internal class Distinct<T>(source: InstabugEventBus<T>) : AbstractOperatorEventBus<T, T>(source) {

    /**
     * Starts as null, so a null first event equals it and is dropped.
     */
    private var lastEvent: T? = null
    /**
     * post an event if it is not equal to the last posted event.
     * if it is equal, drop the event
     */
    override fun handleEvent(event: T) {

        // A null event is never posted, since takeUnless yielding null also ends here.
        val eventToPost = event.takeUnless { it == lastEvent } ?: return

        lastEvent = eventToPost
        post(eventToPost)
    }
}
