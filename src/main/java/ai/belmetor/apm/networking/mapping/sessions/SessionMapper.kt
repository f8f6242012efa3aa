package ai.belmetor.apm.networking.mapping.sessions

import org.json.JSONObject

/**
 * Adds one feature's part of a stored APM session, read from the feature's own store, to the
 * session's JSON.
 */
interface SessionMapper {
    fun map(sessionId: String, sessionJson: JSONObject)
}
