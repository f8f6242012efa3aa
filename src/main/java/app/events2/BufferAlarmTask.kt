package app.events2

/**
 * Runs when the buffer alarm fires: the alarm is cleared and the buffered events are flushed.
 */
class BufferAlarmTask(private val client: SdkClient) : Runnable {
    override fun run() {
        synchronized(client) { client.bufferAlarmSet = false }
        client.flushEventsBuffer()
    }
}
