package app.events2

import attestation.addAuthenticationDependency
import app.jobs.JobManager
import app.jobs.JobOptions
import app.jobs.timeout

internal class EventSendCoroutine(
    private val dispatcher: EventPipeline
) {

    suspend fun run(
        request: EventRequest
    ) {
        try {

            val event = request.event
            // Both steps run before the cache check, so even a suppressed event is prepared and
            // populated.
            event.ensureCollected()
            event.validate()

            // A batchable event that is already cached finishes the request;
            // one that does not pass the filter is rejected.
            if (event is Batchable) {
                if (event.isSuppressed()) {
                    request.finish(AlreadyCachedEvent(event))
                    return
                }
                // This exception is caught below and rethrown wrapped in InternalEventError,
                // not reported as dropped.
                if (!event.passesFilter()) throw EventNotReadyException(event)
            }

            // Build the dispatch job for the event.
            val builder = JobOptions.DependencyBuilder()
                .tag("$event dispatcher")
                .priority(3)
                .executable(EventDispatchTask(event, dispatcher))
                .apply {

                    // Only non-immediate events get the default timeout and the authentication
                    // dependency.
                    if (event is ImmediateEvent) {

                        // There's no timeout for immediate jobs or requiring attestation.
                        timeout(null)

                    } else {

                        // Default timeout for regular jobs.
                        timeout(EventPipeline.DEFAULT_TIMEOUT_MS)

                        // Authentication is required.
                        addAuthenticationDependency()
                    }
                }

            // Both callbacks swallow their own errors so a reporting failure cannot escape into
            // the job manager.
            JobManager.getInstance().dispatch(
                builder.build(),
                onError = { ex ->

                    try {

                        // Report the benchmark.
                        dispatcher.benchmark.eventListenable
                            .send(EventFailed(false, ex))

                        // Remove from the event cache.
                        val failedEvent = request.event
                        // Only batchable events have a cache entry, keyed by
                        // EventFilter.keyOf, so only they are removed.
                        if (failedEvent is Batchable) {
                            val key = EventFilter.keyOf(failedEvent)
                            EventFilter.cache.remove(key)
                        }

                        // The request will complete.
                        request.finish(null)

                    } catch (th: Throwable) {
                        // Failures while reporting are ignored.
                    }
                },

                onSuccess = {

                    try {

                        // Completion only marks the request completed; finish is called on the
                        // failure and cached paths.
                        dispatcher.benchmark.eventListenable
                            .send(EventDispatched(event))

                        // A request can now be finished.
                        request.completed = true

                    } catch (th: Throwable) {
                        // Failures while reporting are ignored.
                    }
                }
            )

        } catch (e: Throwable) {
            // Only cancellation is absorbed and reported as dropped; every other error is rethrown
            // with its request.
            if (e !is EventRequestCancelled) throw InternalEventError(request, e)

            dispatcher.benchmark.eventListenable
                .send(EventDropped(request.event))
        }
    }
}
