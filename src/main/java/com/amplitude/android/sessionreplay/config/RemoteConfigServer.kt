/*
 * Loads the remote session replay config over HTTP and falls back to a copy kept in ReplayStorage.
 * fetch makes one GET to serverUrl, with the API key, package name and library as headers and the
 * server zone as a query parameter. A 200 response whose body parses replaces the cached JSON
 * under CACHE_KEY. Any other outcome, or a null serverUrl, reads the cache through cached, which
 * yields null when nothing is stored or the stored JSON does not parse.
 */
package com.amplitude.android.sessionreplay.config

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import server.ServerZone
import session.replay.ForwardingLogger
import session.replay.HttpRequest
import session.replay.KeyValuePair
import session.replay.RemoteConfigErrorMessage
import session.replay.RemoteConfigParseErrorLog
import session.replay.RemoteConfigParseErrorLog2
import session.replay.ReplayStorage

/**
 * Fetches the remote config from [serverUrl] as the JSON of [SessionReplayConfig] and keeps the
 * last good copy in storage. Without a server URL, or when the server fails, the cached copy is
 * used.
 */
class RemoteConfigServer internal constructor(
    val serverZone: ServerZone,
    private val logger: ForwardingLogger,
    var serverUrl: String? = null,
) {
    internal fun fetch(
        apiKey: String,
        packageName: String,
        library: String,
        storage: ReplayStorage,
    ): SessionReplayConfig? {
        // With no URL, no request is made and the result is the cached config or null.
        val url = serverUrl ?: return cached(storage)
        val response =
            HttpRequest(
                method = "GET",
                url = url,
                body = null,
                headers =
                    mapOf(
                        "Accept" to "application/json",
                        "Authorization" to "Bearer $apiKey",
                        "X-Client-Bundle-Id" to packageName,
                        "X-Client-Library" to library,
                    ),
                queryParams = listOf(KeyValuePair("server_zone", serverZone.name)),
                logger = logger,
            ).execute()
        // A 304, a 500 or a 200 without a body all end here: the failure is logged and the cache
        // answers.
        if (response.code != 200 || response.body == null) {
            logger.warnLazy(RemoteConfigErrorMessage(response))
            return cached(storage)
        }
        return try {
            // Parsing comes before the write, so a body that throws JsonSyntaxException never
            // replaces the cached copy.
            val config = GSON.fromJson(response.body, SessionReplayConfig::class.java)
            storage.writePreference(CACHE_KEY, response.body)
            config
        } catch (e: JsonSyntaxException) {
            logger.errorLazy(RemoteConfigParseErrorLog2(e))
            cached(storage)
        }
    }

    private fun cached(storage: ReplayStorage): SessionReplayConfig? =
        try {
            storage.readPreference(CACHE_KEY)?.let { GSON.fromJson(it, SessionReplayConfig::class.java) }
        } catch (e: JsonSyntaxException) {
            logger.errorLazy(RemoteConfigParseErrorLog(e))
            null
        }

    private companion object {
        const val CACHE_KEY = "session-replay-remote-config"
        val GSON = Gson()
    }
}
