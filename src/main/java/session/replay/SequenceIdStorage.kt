package session.replay

import android.content.Context
import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Persists the current sequence ID in the preferences
 */
internal class SequenceIdStorage(
    internal val sessionReplay: SessionReplayInternal,
    context: Context,
    logger: ForwardingLogger,
) : PersistentStorage(context, logger) {
    internal val sequenceIdKey = "replay-storage-current-sequence-id"
    internal var sequenceId: Int = 0

    init {
        // A stored value is parsed, and non-numeric text throws; the also runs only when nothing
        // is stored, writing 0 at once.
        sequenceId = prefs.getString(sequenceIdKey, null)?.toInt() ?: 0.also {
            // If initializing the sequenceId in the shared preferences, save it immediately
            putPreference(sequenceIdKey, it.toString())
        }
    }
}
