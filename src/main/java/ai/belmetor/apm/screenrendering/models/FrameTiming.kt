package ai.belmetor.apm.screenrendering.models

/**
 * A slow or frozen frame: its wall-clock start and its duration, both in microseconds.
 */
data class FrameTiming(
    val startTime: Long,
    val duration: Long,
)
