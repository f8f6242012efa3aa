/*
 * Turns one JSON message posted by the WebView network script into a NetworkLogModel.Builder, or
 * into null when the message lacks a usable url or start time. Fields are read through
 * JsonFieldReader. A non-blank gqlQueryName switches the request builder, the response builder and
 * the builder's first argument to their GraphQL variants. Any exception while parsing is reported
 * as non-fatal and also yields null.
 */
package ai.belmetor.library.webview.networking

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogRequestModel
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogResponseModel
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel

import org.json.JSONObject

internal class NetworkLogJsonMapper :
    Mapper<String, NetworkLogModel.Builder?> {

    companion object {
        private const val DATA_KEY = "data"
    }

    override fun map(from: String): NetworkLogModel.Builder? {
        try {
            // Messages from the script carry the log inside a "data" object
            var data = JSONObject(from)
            // Without a data object the top-level object is read as is, so a wrapped message and a
            // bare log object map the same way.
            data.optJSONObject(DATA_KEY)?.apply { data = this }

            // A blank url trims to empty and rejects the message, just as a missing or null one
            // does.
            val url = JsonFieldReader.readString(data, "url")?.trim()
            if (url.isNullOrEmpty()) {
                return null
            }

            // A missing, null or negative start time rejects the message, while 0 is accepted.
            val startTimeMs: Long? = JsonFieldReader
                .readLong(data, "startTime")
                ?.takeIf { it >= 0 }
            if (startTimeMs == null) {
                return null
            }

            // A missing duration counts as 0, and a duration of 250 becomes 250000 in
            // setDurationMus.
            val durationMs: Long = JsonFieldReader.readLong(data, "duration") ?: 0L
            val method = JsonFieldReader.readString(data, "method")

            val gqlQueryName =
                JsonFieldReader.readString(data, "gqlQueryName")
            // Only the GraphQL branches set a query name and a server-error flag.
            // serverErrorMessage is read as a boolean and defaults to false.
            val isGqlQuery = !gqlQueryName.isNullOrBlank()
            val requestBuilder =
                if (isGqlQuery) {
                    GqlNetworkLogRequestModel.Builder()
                        .setQuery(gqlQueryName)
                } else {
                    NetworkLogRequestModel.Builder()
                }.setMethod(method)
                    .setHeaders(data.optJSONObject("requestHeaders")?.let {
                        JsonFieldReader.readStringMap(it)
                    })
                    .setBody(JsonFieldReader.readString(data, "requestBody"))
                    .setContentLength(JsonFieldReader.readLong(data, "requestBodySize"))
            val responseBuilder =
                if (isGqlQuery) {
                    GqlNetworkLogResponseModel.Builder()
                        .setIsServerError(
                            JsonFieldReader.readBoolean(data, "serverErrorMessage") ?: false,
                        )
                } else {
                    NetworkLogResponseModel.Builder()
                }.setResponseCode(JsonFieldReader.readInt(data, "responseCode"))
                    .setHeaders(data.optJSONObject("responseHeaders")?.let {
                        JsonFieldReader.readStringMap(it)
                    })
                    .setBody(JsonFieldReader.readString(data, "responseBody"))
                    .setContentLength(JsonFieldReader.readLong(data, "responseBodySize"))
            // The script reports durations in milliseconds, the builder expects microseconds
            return NetworkLogModel.Builder(
                if (isGqlQuery) {
                    // The first builder argument is 9 for GraphQL logs and 8 for all others.
                    9
                } else {
                    8
                },
                url,
            ).setStartTimeStampMs(startTimeMs)
                .setDurationMus(durationMs * 1000)
                .withRequestBuilder(requestBuilder)
                .setResponseBuilder(responseBuilder)
        } catch (e: Exception) {
            // Malformed JSON, for example, throws from the JSONObject constructor and ends up
            // here.
            IBGDiagnostics.reportNonFatalAndLog(
                e,
                e.message,
                "Belmetor-WebView",
            )
            return null
        }
    }

}
