package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Notifies the UI change callback, if any, and captures a snapshot.
 */
internal class SnapshotOnUiChange(private val session: SessionReplayInternal) : () -> Unit {
    override fun invoke() {
        val callback = session.uiChangeCallback
        // The callback runs before the snapshot is taken, and is skipped when null.
        callback?.invoke()
        session.captureSnapshot()
    }
}
