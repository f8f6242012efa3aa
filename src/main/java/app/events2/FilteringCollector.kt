package app.events2

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only a successful engine start, and only while the controller holds the engine.
 */
class FilteringCollector(
    private val downstream: FlowCollector<Any?>,
    private val controller: TtsController,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value == OperationResult.SUCCESS && controller.tts != null) downstream.emit(value)
    }
}
