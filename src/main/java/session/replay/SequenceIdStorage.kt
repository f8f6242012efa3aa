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

    /** The sessions that have stored blocks, in listing order. */
    fun sessionIds(): List<String> =
        listFileNames().mapNotNull { SequenceTokenParser.parseSequenceToken(it)?.sessionId }.distinct()

    /** The stored blocks of [sessionId], or null when it has none. */
    fun filesFor(sessionId: String): List<String>? =
        listFileNames().filter { SequenceTokenParser.parseSequenceToken(it)?.sessionId == sessionId }.ifEmpty { null }

    init {
        // A stored value is parsed, and non-numeric text throws; the also runs only when nothing
        // is stored, writing 0 at once.
        sequenceId = prefs.getString(sequenceIdKey, null)?.toInt() ?: 0.also {
            // If initializing the sequenceId in the shared preferences, save it immediately
            putPreference(sequenceIdKey, it.toString())
        }
    }
}
