package app.events2

import app.state.TimeProvider
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds queued events until the buffer alarm or a flush sends them through [sender].
 */
class EventBuffer(
    val benchmark: EventChannel,
    private val sender: ApiEventSender,
    private val timeProvider: TimeProvider,
) {
    val events: MutableList<BaseEvent> = CopyOnWriteArrayList()

    @Volatile
    var lastFlushMillis = 0L
        private set

    /**
     * Sends every buffered event; an event that fails to send stays for the next flush. True when
     * the buffer ends up empty.
     */
    @Synchronized
    fun flush(): Boolean {
        lastFlushMillis = timeProvider.currentTimeMillis()
        for (event in events.toList()) {
            if (sender.send(event)) {
                events.remove(event)
                benchmark.eventListenable.post(EventDispatched(event))
            }
        }
        return events.isEmpty()
    }

    companion object {
        /** A cancelled event is not kept. */
        @JvmStatic
        fun isBufferable(event: BaseEvent): Boolean = !event.cancelled

        /** Older than the running configuration's TTL (default one day). */
        @JvmStatic
        fun isExpired(event: BaseEvent): Boolean {
            val ttlSeconds = ConfigRegistry.instance.configurations().firstOrNull()?.processedSDKConfiguration?.ttlSeconds ?: 24 * 60 * 60L
            return event.timestamp + 1000 * ttlSeconds < System.currentTimeMillis()
        }
    }
}
