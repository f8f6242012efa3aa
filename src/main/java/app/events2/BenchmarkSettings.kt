package app.events2

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the event pipeline runs with: its notice channel, and a slot through which a request can be
 * put back into the pipeline.
 */
class BenchmarkSettings {
    var benchmark: EventChannel? = null

    val state = MutableStateFlow<EventRequest?>(null)
}
