/*
 * Exposes the compose spans parts as objects that look up their dependencies through
 * ComposeSpansServiceLocator on each use. They can therefore be referenced before the locator can
 * build anything, and they start working once it can. One mapper object serves as both the
 * SessionMapper and the SessionJsonMapper, and both paths end in map.
 */
package ai.belmetor.apm.compose.compose_spans

import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.compose.compose_spans.configuration.ComposeSpansConfigurationHandler
import ai.belmetor.apm.compose.compose_spans.model.transform.ComposeSpansJsonMapper
import ai.belmetor.apm.configuration.ConfigurationProvider
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper
import ai.belmetor.apm.networking.mapping.sessions.SessionMapper
import org.json.JSONObject

/**
 * The compose spans parts the rest of APM uses: the user switch, the features-response parser and
 * the session JSON part ("cps": the session's composable spans).
 */
object ComposeSpansHolder {

    /**
     * Builds a new manager on each call. It is null while the configuration provider can't be
     * built, but the handler passed in may still be null.
     */
    fun getManager(): ComposeSpansManager? =
        ComposeSpansServiceLocator.getComposeSpansConfigurationProvider()
            ?.let { ComposeSpansManager(it, ComposeSpansServiceLocator.getComposeSpansHandler()) }

    /** Parses "composables"; does nothing while the settings can't be built. */
    val configurationHolder: ConfigurationProvider<JSONObject?> = object : ConfigurationProvider<JSONObject?> {
        // Creates a new configuration handler over the shared provider for every parse or reset
        // call.
        private fun handler() =
            ComposeSpansServiceLocator.getComposeSpansConfigurationProvider()?.let { ComposeSpansConfigurationHandler(it) }

        override fun parse(parsableObject: JSONObject?) {
            handler()?.parse(parsableObject)
        }

        override fun reset() {
            handler()?.reset()
        }
    }

    private val spansMapper = object : SessionMapper, SessionJsonMapper {
        // The provider is passed as a lambda, so it is fetched at mapping time, not when this
        // object is created.
        private val jsonMapper = ComposeSpansJsonMapper { ComposeSpansServiceLocator.getComposeSpansConfigurationProvider() }

        override fun map(sessionId: String, sessionJson: JSONObject) {
            val spans = ComposeSpansServiceLocator.getComposeSpansHandler()?.getSpans(sessionId)
            // The key is put only when toJsonArray returns non-null; otherwise the session JSON
            // stays unchanged.
            jsonMapper.toJsonArray(spans)?.let { sessionJson.put("cps", it) }
        }

        // Maps by the APM session's own id, not its coreId.
        override fun mapSession(model: CachedSession, sessionJsonObject: JSONObject) =
            map(model.id, sessionJsonObject)
    }

    val sessionMapper: SessionMapper = spansMapper

    val sessionJsonMapper: SessionJsonMapper = spansMapper
}
