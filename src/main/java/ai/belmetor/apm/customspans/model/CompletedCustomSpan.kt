/*
 * Holds a finished span's name, start time and duration in microseconds.
 */
package ai.belmetor.apm.customspans.model

data class CompletedCustomSpan(
    val name: String,
    val startTimeMicro: Long,
    val durationMicro: Long,
)
