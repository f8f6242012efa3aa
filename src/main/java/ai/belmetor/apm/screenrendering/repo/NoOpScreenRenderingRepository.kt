/*
 * Implements the screen rendering repository with methods that do nothing. The provider returns it
 * when a required cache is unavailable, so callers use the same interface either way.
 */
package ai.belmetor.apm.screenrendering.repo

import android.view.Window

/**
 * Keeps no state, so every call has no effect and never touches the given window, whatever the
 * order or arguments.
 */
internal class NoOpScreenRenderingRepository : ScreenRenderingRepository {
    override fun startCapture(
        keyIdentifier: String,
        window: Window,
        screenName: String,
        startTimeStamp: Long,
        startTimeInMicros: Long,
        uiTraceId: Long,
    ) {
        // No Op
    }

    override fun updateCapture(
        keyIdentifier: String,
        screenName: String,
        timeStampMicro: Long,
        microTime: Long?,
    ) {
        // No Op
    }

    override fun endAllCaptures() {
        // No Op
    }

    override fun removeAndSave(keyIdentifier: String) {
        // No Op
    }

    override fun removeAndEndCapture(
        keyIdentifier: String,
        timeStampMicro: Long,
        microTime: Long?,
    ) {
        // No Op
    }

    override fun flushCaptures() {
        // No Op
    }
}
