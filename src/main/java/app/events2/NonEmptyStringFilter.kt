/*
 * Flow collector that passes each string downstream only when it is non-empty. A non-string value
 * throws on the cast.
 */
package app.events2

import kotlinx.coroutines.flow.FlowCollector

class NonEmptyStringFilter(private val delegate: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if ((value as String).isNotEmpty()) delegate.emit(value)
    }
}
