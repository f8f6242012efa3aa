/*
 * Cache row for one jank frame whose id defaults to 0, linked to its parent rendering through
 * screenRenderingId.
 */
package ai.belmetor.apm.screenrendering.models

data class JankFrameCacheModel(
    val id: Long = 0,
    val screenRenderingId: Long,
    val startTime: Long,
    val duration: Long,
)
