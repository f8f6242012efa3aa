/*
 * Collects up to six timing captures for one composable, stored by slot index; setCapture silently
 * drops indexes outside 0–5, and isComplete reports whether every slot is filled.
 */
package ai.belmetor.apm.compose.compose_spans.model

import ai.belmetor.apm.model.EventTimeMetricCapture

internal class ComposableCaptures(
    val composableName: String,
    val shouldShowAsScreen: Boolean,
    val startTimestampMicros: Long
) {
    val captures = arrayOfNulls<EventTimeMetricCapture>(COUNT)

    fun setCapture(index: Int, capture: EventTimeMetricCapture) {
        if (index in 0 until COUNT) {
            captures[index] = capture
        }
    }

    fun isComplete(): Boolean {
        return captures.all { it != null }
    }

    companion object {
        private const val COUNT = 6
    }
}
