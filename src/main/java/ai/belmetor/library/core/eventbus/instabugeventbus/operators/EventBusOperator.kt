package ai.belmetor.library.core.eventbus.instabugeventbus.operators

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus

/**
 * posts an event only if it is not equal to the last posted event
 */
internal fun <T> InstabugEventBus<T>.distinct(): Distinct<T> {
    // Each call builds a new operator with its own last-event state; separate calls never share
    // it.
    return Distinct(this)
}

/**
 * posts an event only if its key is not equal to the key of the last posted event
 *
 * @param key a functions that apply on the event to generate a key and with that key determine
 * if two events are equal or not. in other words, if ``[key](event1) == [key](event2)`` considering
 * both events are going through [DistinctBy] operator, event2 will be dropped
 */
internal fun <T, Y> InstabugEventBus<T>.distinctBy(key: (T) -> Y): DistinctBy<T, Y> {
    // The key is called once per incoming event, so it should be cheap and have no side effects.
    return DistinctBy(this, key)
}
