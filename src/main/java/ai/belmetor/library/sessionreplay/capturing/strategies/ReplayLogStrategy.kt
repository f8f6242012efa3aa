/*
 * Forwards screenshot logs to the one LogReceiver set through setLogReceiver; forwardLog drops
 * logs while none is set or after close clears it, and onStart does nothing.
 */
package ai.belmetor.library.sessionreplay.capturing.strategies

import ai.belmetor.library.sessionreplay.capturing.CaptureHandle
import ai.belmetor.library.sessionreplay.capturing.LogReceiver
import ai.belmetor.library.sessionreplay.model.ScreenshotLog

internal class ReplayLogStrategy : CaptureHandle {
    private var logReceiver: LogReceiver? = null

    override fun onStart() = Unit

    fun forwardLog(log: ScreenshotLog) {
        logReceiver?.onScreenshotLog(log)
    }

    fun setLogReceiver(receiver: LogReceiver) {
        logReceiver = receiver
    }

    override fun close() {
        logReceiver = null
    }
}
