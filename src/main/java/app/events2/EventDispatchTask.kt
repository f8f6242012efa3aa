package app.events2

import app.jobs.Executable

/**
 * The job that sends one event through the SDK client; a refused send fails the job.
 */
class EventDispatchTask(
    private val event: BaseEvent,
    private val dispatcher: EventPipeline,
) : Executable {
    override suspend fun execute(): Any? {
        if (!SdkClient.INSTANCE.sendEvent(event)) throw IllegalStateException("event $event was not sent")
        dispatcher.benchmark.eventListenable.post(EventDispatched(event))
        return true
    }
}
