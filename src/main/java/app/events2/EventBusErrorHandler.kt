/*
 * Reports an event-bus failure by publishing separate EventFailed instances to the error listener
 * and to the benchmark listeners, then logs it under "EventBus".
 */
package app.events2

import app.state.Log2

class EventBusErrorHandler(private val stateHolder: EventPipeline) {
    suspend fun handle(error: Throwable) {
        stateHolder.errorListener.publish(EventFailed(isError = true, throwable = error))
        val failed = EventFailed(isError = true, throwable = error)
        stateHolder.benchmark.listeners.publish(failed)
        Log2.error("EventBus", error.message ?: "something wrong happened: ", error)
    }
}
