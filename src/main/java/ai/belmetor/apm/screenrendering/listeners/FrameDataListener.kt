package ai.belmetor.apm.screenrendering.listeners

import ai.belmetor.apm.screenrendering.models.CalculatedFrame

/**
 * Told about each frame a window rendered.
 */
fun interface FrameDataListener {
    fun onFrameData(frame: CalculatedFrame)
}
