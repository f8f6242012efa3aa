package ai.belmetor.apm.networking.mapping.sessions

import ai.belmetor.apm.cache.model.CachedSession
import org.json.JSONObject

/**
 * Adds one feature's part to an APM session's JSON.
 */
interface SessionJsonMapper {
    fun mapSession(model: CachedSession, sessionJsonObject: JSONObject)
}
