/*
 * Wraps a window as a callback that, given a decor view, attaches session replay to that view and
 * window.
 */
package session.replay

import android.view.View
import android.view.Window
import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class AttachWindowToViewAction(
    private val sessionReplay: SessionReplayInternal,
    private val window: Window,
) : (View) -> Unit {
    override fun invoke(decorView: View) {
        sessionReplay.attachToView(decorView, window)
    }
}
