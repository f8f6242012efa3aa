/*
 * Turns a storage file token into a session id and sequence number. It tries the dotted v2 form
 * first and falls back to the legacy dash form; null means neither form matched.
 */
package session.replay

import android.util.Base64

internal object SequenceTokenParser {
    // Parses "replay-sequence.v2.<base64 session id>.<sequence>", falling back to the legacy dash format.
    fun parseSequenceToken(token: String): DataBlockUriInfo? {
        val parts = token.split(".")
        if (parts.size == 4 && parts[0] == "replay-sequence" && parts[1] == "v2") {
            val sessionId =
                try {
                    // The URL-safe alphabet has no dots, so an encoded id cannot break the split;
                    // bad base64 gives null and falls through to the legacy parse.
                    String(Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
                } catch (_: IllegalArgumentException) {
                    null
                }
            if (sessionId != null) {
                val turn = parts[3].toIntOrNull()
                if (turn != null) {
                    return DataBlockUriInfo(sessionId, turn)
                }
            }
        }
        // Also reached for v2 tokens with bad base64 or a non-numeric sequence; these lack the
        // dash prefix, so the legacy parse returns null.
        return parseLegacyToken(token)
    }

    fun parseLegacyToken(token: String): DataBlockUriInfo? {
        if (!token.startsWith("replay-sequence" + "-")) {
            return null
        }
        val lastDashIndex = token.lastIndexOf("-")
        if (lastDashIndex <= 0) {
            return null
        }
        val sequenceIdStr = token.substring(lastDashIndex + 1)
        val sequenceId = sequenceIdStr.toIntOrNull() ?: return null
        // For example, replay-sequence-1700000000-3 puts the last dash before 3 and the
        // second-last before the session id, yielding session 1700000000 and sequence 3.
        val secondLastDashIndex = token.lastIndexOf("-", lastDashIndex - 1)
        if (secondLastDashIndex <= 0) {
            return null
        }
        val sessionId = token.substring(secondLastDashIndex + 1, lastDashIndex)
        // Legacy session ids must parse as a Long, so a token like replay-sequence-abc-3 returns
        // null.
        if (sessionId.toLongOrNull() == null) {
            return null
        }
        return DataBlockUriInfo(sessionId = sessionId, sequenceId = sequenceId)
    }
}
