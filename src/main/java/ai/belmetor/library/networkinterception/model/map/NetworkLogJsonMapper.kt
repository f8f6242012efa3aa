/*
 * Turns a network log model into one flat JSON object. map wraps toJson so that any exception is
 * logged and reported and yields null instead of propagating, and subclasses can override toJson
 * to change the output. Top-level fields are written first, then request and response fields are
 * added to the same object when those parts exist. A body that parses as a JSON object is nested,
 * and any other body is stored as a string.
 */
package ai.belmetor.library.networkinterception.model.map

import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.toJsonObject
import java.util.concurrent.TimeUnit
import org.json.JSONObject

internal open class NetworkLogJsonMapper : Mapper<NetworkLogModel, JSONObject?> {
    protected open fun toJson(from: NetworkLogModel): JSONObject {
        return JSONObject().apply {
            put(URL, from.url)
            // The start time is written as a string of milliseconds, not as a number.
            put(DATE, from.startTimestampMs.toString())
            // The duration is kept in microseconds and truncated to milliseconds, so 1,999 µs
            // becomes 1 ms.
            put(RESPONSE_TIME, TimeUnit.MICROSECONDS.toMillis(from.durationMus))
            put(USER_MODIFIED, from.userModified)
            put(LOG_SOURCE, LogSourceResolver.resolve(from.clientId))

            from.request?.let { addRequestFields(it) }

            from.response?.let { addResponseFields(it) }
        }
    }

    override fun map(from: NetworkLogModel): JSONObject? = runCatching {
        toJson(from)
    }.getOrLogAndReport(null, "Failed to parse Network Log to JSON:", true)

    private fun JSONObject.addRequestFields(from: NetworkLogRequestModel) {
        put(METHOD, from.method)

        // The content length goes inside the headers object, not at the top level, so it is
        // dropped when the request has no headers.
        from.headers?.toJsonObject()?.apply {
            from.contentLength?.let { put(CONTENT_LENGTH, it.toLong()) }
        }?.let { put(HEADERS, it) }

        from.body?.let { body ->
            parseBody(body)?.let {
                put(REQUEST, it)
            }
        }
    }

    private fun JSONObject.addResponseFields(from: NetworkLogResponseModel) {
        put(STATUS, from.responseCode)

        from.headers?.toJsonObject()?.let { headers ->
            put(RESPONSE_HEADERS, headers)
        }

        // A client-side failure replaces any other response content
        val exception = from.clientSideThrowable
        if (exception != null) {
            // When the message is null, the exception's simple class name is used instead.
            put(RESPONSE, exception.message ?: exception.javaClass.simpleName)
            return
        }

        val errorMessage = from.clientSideErrorMessage
        // An error message takes priority over the body, and the body is used only when both
        // failure fields are null.
        if (errorMessage != null) {
            put(RESPONSE, errorMessage)
        } else {
            from.body?.let { netResponse ->
                parseBody(netResponse)?.let {
                    put(RESPONSE, it)
                }
            }
        }
    }

    // Falls back to the raw string when the body is not a JSON object
    private fun parseBody(bodyString: String): Any {
        // Any parse failure, such as a JSON array or plain text, returns the original string
        // unchanged.
        return runCatching {
            JSONObject(bodyString)
        }.getOrDefault(bodyString)
    }

    companion object {
        private const val URL = "url"
        private const val DATE = "date"
        private const val RESPONSE = "response"
        private const val REQUEST = "request"
        private const val STATUS = "status"
        private const val RESPONSE_TIME = "response_time"
        private const val RESPONSE_HEADERS = "response_headers"
        private const val HEADERS = "headers"
        private const val METHOD = "method"
        private const val CONTENT_LENGTH = "Content-Length"
        private const val USER_MODIFIED = "user_modified"
        private const val LOG_SOURCE = "log_source"
    }
}
