/*
 * Holds one launch stage: a wall-clock start timestamp, monotonic start and end times, and an
 * optional screen name.
 */
package ai.belmetor.apm.model

internal data class AppLaunchStageDetails(
    var stageStartTimeStampMicro: Long = 0,
    var stageStartTimeMicro: Long = 0,
    var stageEndTimeMicro: Long = 0,
    val stageScreenName: String? = null,
) {
    /**
     * Recomputed on each read, so later changes to the start or end fields show up; zero while
     * both are unset.
     */
    val stageDurationMicro: Long
        get() = stageEndTimeMicro - stageStartTimeMicro
}
