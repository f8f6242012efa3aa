/*
 * Fans events out to subscribers by handing both posting and subscribing to one private publisher
 * per bus instance; subclasses can override either call.
 */
package ai.belmetor.library.core.eventbus.instabugeventbus

import ai.belmetor.library.core.eventbus.eventpublisher.EventPublisher
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber

/**
 * one publisher many subscribers
 *
 */
internal open class InstabugEventBus<T> {

    /**
     * Built per instance, so separate buses never share subscribers.
     */
    private val eventPublisher: EventPublisher<T> = EventBusEventPublisher<T>()

    /**
     * post an event
     */
    open fun <E : T> post(event: E) {
        eventPublisher.post(event)
    }

    /**
     * subscribe to this eventBus
     */
    open fun subscribe(subscriber: Subscriber<T>): IBGDisposable {
        return eventPublisher.subscribe(subscriber)
    }
}
