/*
 * Each published event becomes a task submitted to the shared executor under the single
 * executorKey, and that task hands the event to every subscribed listener in turn. The listener
 * list is shared between callers and running tasks, so subscribing and unsubscribing can happen
 * while a delivery is in progress.
 */
package ai.belmetor.library.eventregistry

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.threading.OrderedExecutorService
import androidx.core.util.Consumer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An event registry that processes events only after all listeners have handled the previous event.
 */
internal class OrderedEventRegistry(
    private val executor: OrderedExecutorService,
    private val executorErrorMessage: String = "Failed to notify listeners",
    private val executorKey: String = "ORDERED_EVENT_REGISTRY",
) : EventRegistry {

    /**
     * Copy-on-write, so forEach in the task walks a snapshot; a listener added or removed
     * mid-delivery does not change who receives the event in flight.
     */
    private val listeners = CopyOnWriteArrayList<Consumer<Any>>()

    override fun publish(data: Any) {
        executor.execute(executorKey,
                NotifyListenersTask(service = executor,
                        tag = "BELMETOR-Core",
                        errorMessage = executorErrorMessage,
                        registry = this,
                        event = data)
        )
    }

    /**
     * Returns false when the listener was not registered.
     */
    override fun unsubscribe(listener: Consumer<Any>) = listeners.remove(listener)

    /**
     * addIfAbsent skips a listener that is already present, so it receives each event once; it
     * returns false for such a duplicate.
     */
    override fun subscribe(listener: Consumer<Any>) = listeners.addIfAbsent(listener)

    private class NotifyListenersTask(private val service: OrderedExecutorService,
                                      private val tag: String,
                                      private val errorMessage: String,
                                      private val registry: OrderedEventRegistry,
                                      private val event: Any) : Runnable {

        override fun run() {
            kotlin.runCatching {
                registry.listeners.forEach {
                    // A failing listener must not keep the others from being notified
                    kotlin.runCatching {
                        it.accept(event)
                    }
                }
            }.onFailure {
                // Listener exceptions are caught per listener, so this runs only when the
                // iteration itself throws.
                val message = errorMessage.constructErrorMessage(it)
                InstabugCore.reportError(it, message)
                BelmetorSDKLogger.e(tag, message, it)
            }
        }
    }
}
