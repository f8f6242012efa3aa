/*
 * Groups a trace id, the total durations of slow and frozen frames, and per-frame data, all zero
 * or empty by default.
 */
package ai.belmetor.apm.screenrendering.models.cp

data class BelmetorScreenRenderingData(
    var traceId: Long = 0,
    var slowFramesTotalDuration: Long = 0,
    var frozenFramesTotalDuration: Long = 0,
    var frameData: List<BelmetorFrameData> = emptyList(),
)
