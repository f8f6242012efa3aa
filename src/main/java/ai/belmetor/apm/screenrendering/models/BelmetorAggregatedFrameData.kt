/*
 * Mutable accumulator for one capture, with frame lists starting empty and totals at zero.
 * @JvmOverloads lets Java callers pass only the two start values.
 */
package ai.belmetor.apm.screenrendering.models

data class BelmetorAggregatedFrameData @JvmOverloads constructor(
    var startTimeStamp: Long,
    var startTimeInMicros: Long,
    var duration: Long? = null,
    var slowFrames: MutableList<FrameTiming> = arrayListOf(),
    var frozenFrames: MutableList<FrameTiming> = arrayListOf(),
    var slowFramesTotalDuration: Long = 0,
    var frozenFramesTotalDuration: Long = 0,
)
