package ai.belmetor.apm.networking.mapping.sessions

import ai.belmetor.apm.di.DependencyProvider
import org.json.JSONObject

/** Runs every feature's mapper, in the order given. */
class SessionMapperImpl(private val mappersProvider: DependencyProvider<Array<SessionMapper>>) : SessionMapper {
    override fun map(sessionId: String, sessionJson: JSONObject) {
        mappersProvider().forEach { it.map(sessionId, sessionJson) }
    }
}
