package app.events2

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each published value to every subscriber, in subscription order, on the caller's thread.
 */
class Listenable<T> {
    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()

    fun subscribe(subscriber: (T) -> Unit) {
        subscribers.add(subscriber)
    }

    fun publish(value: T) {
        subscribers.forEach { it(value) }
    }

    fun post(value: T) = publish(value)

    fun send(value: T) = publish(value)

    fun enqueue(value: T) = publish(value)

    fun dispatch(value: T) = publish(value)
}
