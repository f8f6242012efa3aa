package app.events2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

class EventApiActivityCollector(
    private val delegate: FlowCollector<Any?>, private val owner: EventPipeline2
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A value that is not a RemoteConfig throws ClassCastException; a missing or disabled
        // eventApi yields INACTIVE.
        val eventApi = (value as RemoteConfig).get("eventApi")
        val outcome = if (eventApi != null && CodecUtils.isEnabled(eventApi.value)) {
            val dispatcher = owner.dispatcher
            val current = dispatcher.scope
            // Pipelines start only when there is no live scope, so a repeated enabled config does
            // not launch them twice.
            if (current == null || !current.isActive) {
                // Start the request and event pipelines in a fresh scope
                val scope = CoroutineScope(kn.e0_2.a())
                val configFlow = nn.h.b(dispatcher.settings.state)
                val source = dispatcher.source
                val merged = nn.h.M(configFlow, nn.h.E(SourceRequestProducer(source, null)))
                nn.h.J(
                    nn.h.g(
                        nn.h.O(RequestFlow(merged)) { request -> EventCollector(dispatcher).collect(request) },
                        RequestFlowErrorHandler(null)
                    ),
                    scope
                )
                val requests = dispatcher.requests
                nn.h.J(
                    nn.h.g(
                        nn.h.Q(
                            nn.h.O(PendingRequestFlow(requests), RequestHandler(dispatcher, null)),
                            RequestFlowCallback(dispatcher, null)
                        )
                    ) { error -> EventBusErrorHandler(dispatcher).handle(error) },
                    scope
                )
                // isActive is read before the new scope replaces any previous inactive one.
                val active = scope.isActive
                dispatcher.scope = scope
                if (!active) ActivityState.INACTIVE else ActivityState.ACTIVE
            } else {
                ActivityState.ACTIVE
            }
        } else {
            ActivityState.INACTIVE
        }
        // Exactly one outcome is forwarded for each config value.
        delegate.emit(outcome)
    }
}
