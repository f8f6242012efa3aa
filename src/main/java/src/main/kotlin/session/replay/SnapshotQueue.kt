/*
 * Owns a one-slot channel of snapshot actions and, once constructed, launches a Default-dispatcher
 * coroutine that passes this queue to PendingCallbackFlush.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SnapshotQueue(coroutineScope: SessionReplayInternal, val logger: ForwardingLogger) {

    /**
     * With DROP_LATEST, a send made while one action is waiting is discarded instead of
     * suspending.
     */
    val snapshotChannel = Channel<ScopedSuspendAction>(1, BufferOverflow.DROP_LATEST)

    init {
        coroutineScope.launch(Dispatchers.Default) {
            PendingCallbackFlush(this@SnapshotQueue).flush(this)
        }
    }
}
