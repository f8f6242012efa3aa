/*
 * Flow collector that turns each remote configuration into a session state and passes it
 * downstream. When "eventApi" is enabled and the event bus has no live scope, it starts two
 * pipelines in a new supervisor scope. One merges settings state with source requests and feeds
 * each request into the bus's request sink. The other drains pending requests through a handler
 * that has completion and error callbacks.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class EventApiActivityCollector(
    private val delegate: FlowCollector<Any?>, private val owner: EventPipeline2
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val eventApi = (value as RemoteConfig).get("eventApi")
        val outcome = if (eventApi != null && CodecUtils.isEnabled(eventApi.value)) {
            val dispatcher = owner.eventBus
            val current = dispatcher.scope
            // A null or cancelled scope means the pipelines are not running, so they must be
            // started. An active scope is reused, and the state is reported as ACTIVE.
            if (current == null || !current.isActive) {
                // Start the request and event pipelines in a fresh scope
                val scope = CoroutineScope(SupervisorJob())
                val configFlow = dispatcher.settings.state.asStateFlow()
                val source = dispatcher.source
                val merged = merge(configFlow, flow(SourceRequestProducer(source, null)))
                RequestFlow(merged)
                    .onEach { request -> EventCollector(dispatcher).collect(request) }
                    .catch(RequestFlowErrorHandler(null))
                    .launchIn(scope)
                val requests = dispatcher.requests
                PendingRequestFlow(requests)
                    .onEach(RequestHandler(dispatcher, null))
                    .onCompletion(RequestFlowCallback(dispatcher, null))
                    .catch { error -> EventBusErrorHandler(dispatcher).handle(error) }
                    .launchIn(scope)
                val active = scope.isActive
                // The scope is stored after both launches, so a later enabled config takes the
                // reuse branch and does not start duplicate pipelines.
                dispatcher.scope = scope
                if (!active) SessionState.INACTIVE else SessionState.ACTIVE
            } else {
                SessionState.ACTIVE
            }
        } else {
            SessionState.INACTIVE
        }
        delegate.emit(outcome)
    }
}
