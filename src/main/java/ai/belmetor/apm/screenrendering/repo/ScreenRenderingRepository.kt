/*
 * Declares a per-key capture lifecycle: start with a window, update or end with timestamps, remove
 * and save, end all captures, or flush them.
 */
package ai.belmetor.apm.screenrendering.repo

import android.view.Window

internal interface ScreenRenderingRepository {
    fun startCapture(
        keyIdentifier: String,
        window: Window,
        screenName: String,
        startTimeStamp: Long,
        startTimeInMicros: Long,
        uiTraceId: Long,
    )
    fun updateCapture(keyIdentifier: String, screenName: String, timeStampMicro: Long, microTime: Long?)
    fun endAllCaptures()
    fun removeAndSave(keyIdentifier: String)
    fun removeAndEndCapture(keyIdentifier: String, timeStampMicro: Long, microTime: Long?)
    fun flushCaptures()
}
