/*
 * Value holder for ending a UI trace, with elapsed time in microseconds.
 */
package ai.belmetor.apm.uitrace.model

data class UiTraceEndParams(
    val activityClassName: String,
    val moduleName: String?,
    val refreshRate: Int,
    val elapsedTimeMicro: Long
)
