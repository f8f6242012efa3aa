/*
 * Holds one frame's start timestamp and duration, both zero by default.
 */
package ai.belmetor.apm.screenrendering.models.cp

data class BelmetorFrameData(var startTimeTimestamp: Long = 0, var duration: Long = 0)
