package ai.belmetor.library.core.eventbus.instabugeventbus

import ai.belmetor.library.core.eventbus.eventpublisher.EventPublisher
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.core.eventbus.eventpublisher.IBGEventBusExceptionHandler
import ai.belmetor.library.core.eventbus.eventpublisher.IBGEventBusExceptionHandlerImpl
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Delivers each event on the posting thread, to the subscribers in the order they subscribed. A
 * subscriber that throws is reported and the others still get the event.
 */
internal class EventBusEventPublisher<T>(
    private val exceptionHandler: IBGEventBusExceptionHandler = IBGEventBusExceptionHandlerImpl,
) : EventPublisher<T> {
    private val subscribers = CopyOnWriteArraySet<Subscriber<T>>()

    override fun post(event: T) {
        subscribers.forEach { subscriber ->
            exceptionHandler.runDefensive { subscriber.onNewEvent(event) }
        }
    }

    override fun subscribe(subscriber: Subscriber<T>): IBGDisposable {
        subscribers.add(subscriber)
        return IBGDisposable { subscribers.remove(subscriber) }
    }
}
