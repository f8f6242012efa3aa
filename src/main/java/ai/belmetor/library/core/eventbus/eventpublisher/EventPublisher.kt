package ai.belmetor.library.core.eventbus.eventpublisher

/**
 * Hands each posted event to every current subscriber.
 */
interface EventPublisher<T> {
    fun post(event: T)

    fun subscribe(subscriber: Subscriber<T>): IBGDisposable
}
