/*
 * Value holder for starting a UI trace: id, microsecond timings, device state, screen names and a
 * user-defined flag.
 */
package ai.belmetor.apm.uitrace.model

data class UiTraceInitParams(
    val traceId: Long,
    val timeStampMicros: Long,
    val startTimeMicro: Long,
    val batteryLevel: Int,
    val isPowerSaveModeEnabled: Boolean?,
    val screenOrientation: String,
    val name: String,
    val screenTitle: String,
    val isUserDefined: Boolean
)
