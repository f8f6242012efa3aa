package ai.belmetor.library.core.eventbus.instabugeventbus.operators

import ai.belmetor.library.core.eventbus.instabugeventbus.AbstractOperatorEventBus
import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus

/**
 * filter the events and drop any event equal to the last posted event based on a [key]
 *
 * @param key a function that is applied on the event to determine if it is equal to the last event or not
 */
internal class DistinctBy<T, Y>(
    source: InstabugEventBus<T>,
    private val key: (T) -> Y,
) : AbstractOperatorEventBus<T, T>(source) {

    /**
     * Starts as null, so a first event whose key is null is dropped.
     */
    private var lastItem: Y? = null
    override fun handleEvent(event: T) {
        // The key is computed once per event and stored, not the event itself.
        val item = key(event)
        // A null event is never posted, and lastItem is then left unchanged.
        val eventToPost = event.takeUnless { lastItem == item } ?: return
        lastItem = item

        post(eventToPost)
    }
}
