/*
 * register() attaches this listener on the main looper, so callbacks run on the main thread. Each
 * added or removed display becomes a RequestRecord holding its id and name, sent as a DisplayEvent
 * through SdkClient's trySendEvent.
 */
package app.events2

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper

/**
 * Reports displays being added or removed as display events; changes are not reported.
 */
class DisplayMonitor(private val context: Context) : DisplayManager.DisplayListener {
    private val displays get() = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    fun register() {
        displays.registerDisplayListener(this, Handler(Looper.getMainLooper()))
    }

    override fun onDisplayAdded(displayId: Int) = report("added", displayId)

    override fun onDisplayChanged(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) = report("removed", displayId)

    private fun report(action: String, displayId: Int) {
        val record = RequestRecord(displayId)
        // The name stays null when getDisplay finds no display with this id, as can happen for one
        // already removed.
        record.name = displays.getDisplay(displayId)?.name
        SdkClient.INSTANCE.trySendEvent(DisplayEvent(action, record))
    }
}
