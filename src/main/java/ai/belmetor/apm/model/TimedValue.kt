/*
 * Pairs a value with the time it was captured, by default construction time.
 */
package ai.belmetor.apm.model

internal class TimedValue @JvmOverloads constructor(
    val value: Any?,
    val timeCapture: EventTimeMetricCapture = EventTimeMetricCapture(),
)
