/*
 * Converts between APMNetworkLog, which stores headers as JSON strings, and NetworkLogSnapshot,
 * which holds them as maps. This lets a log be handed to a NetworkLogListener and the listener's
 * edits be written back.
 */
package ai.belmetor.apm.networkinterception.map

import ai.belmetor.apm.logger.APMLogger
import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.util.extenstions.toJsonString
import ai.belmetor.library.util.extenstions.toMap
import org.json.JSONObject

/**
 * Mutates and returns the receiver. Null snapshot headers clear the stored headers, and isModified
 * marks the log as edited.
 */
internal fun APMNetworkLog.applySnapshot(snapshot: NetworkLogSnapshot) = apply {
    url = snapshot.url
    requestHeaders = snapshot.requestHeaders?.let { headers ->
        headers.toJsonString("Error converting request headers to JSON")
    }
    responseHeaders = snapshot.responseHeaders?.let { headers ->
        headers.toJsonString("Error converting response headers to JSON")
    }
    // request and response bodies are not copied back from the snapshot
    isModified = true
}

internal fun APMNetworkLog.toNetworkLogSnapshot(): NetworkLogSnapshot = NetworkLogSnapshot(
    url = url,
    requestHeaders = requestHeaders?.parseHeaders("Error while getting request headers"),
    requestBody = requestBody,
    responseHeaders = responseHeaders?.parseHeaders("Error while getting response headers"),
    response = responseBody,
    responseCode = responseCode,
)

/**
 * Any failure, including malformed JSON, is logged at info level and yields null instead of
 * throwing.
 */
private fun String.parseHeaders(error: String): Map<String, Any?>? {
    return try {
        JSONObject(this).toMap()
    } catch (e: Throwable) {
        APMLogger.i("$error: ${e.message}")
        null
    }
}
