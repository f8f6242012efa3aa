/*
 * Cache row for one screen rendering with slow and frozen totals; the id defaults to 0, and the
 * frame lists stay null unless set after construction.
 */
package ai.belmetor.apm.screenrendering.models

data class ScreenRenderingCacheModel(
    val id: Long = 0,
    val uiTraceId: Long,
    val startTime: Long,
    val duration: Long,
    val slowFramesTotalDurations: Long,
    val frozenFramesTotalDurations: Long,
    var slowFrames: List<JankFrameCacheModel>? = null,
    var frozenFrames: List<JankFrameCacheModel>? = null,
)
