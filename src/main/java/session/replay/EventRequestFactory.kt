/*
 * Builds a POST upload of replay events and returns the response from HttpRequest.execute. Device,
 * session and sequence go in query parameters, the events in a version-2 JSON body, and the API
 * key and client details in headers. buildUploadRequest takes its server URL per call and does not
 * read endpointUrl.
 */
package session.replay

import com.google.gson.Gson

class EventRequestFactory(val logger: ForwardingLogger) {
    /** The track endpoint last set; uploads name theirs per request. */
    @Volatile
    var endpointUrl: String? = null
        private set

    fun setEndpoint(url: String) {
        endpointUrl = url
    }

    fun buildUploadRequest(
        serverUrl: String,
        apiKey: String,
        deviceId: String,
        sessionId: String,
        sequenceId: Int,
        events: ArrayList<Any>,
        packageName: String,
        library: String,
        sampleRate: Double,
    ): SimpleUrlResponse {
        val queryParams =
            listOf(
                KeyValuePair("device_id", deviceId),
                KeyValuePair("session_id", sessionId.toString()),
                KeyValuePair("seq_number", sequenceId.toString()),
                KeyValuePair("mobile_translation", "false"),
            )

        // The body has the form {"version":2,"events":[...]}, with each event serialized by the
        // shared Gson.
        val payload = mapOf("version" to 2, "events" to events)
        val jsonPayload = GSON.toJson(payload)

        val headers =
            mapOf(
                "Content-Type" to "application/json",
                "Accept" to "*/*",
                "Authorization" to "Bearer $apiKey",
                "X-Client-Version" to 2.toString(),
                "X-Client-Bundle-Id" to packageName,
                "X-Client-Sample-Rate" to sampleRate.toString(),
                "X-Sampling-Hash-Alg" to "xxhash32",
                "X-Client-Library" to library,
                "X-Client-Platform" to "Android",
            )

        return HttpRequest(
            method = "POST",
            url = serverUrl,
            body = jsonPayload,
            headers = headers,
            queryParams = queryParams,
            logger = logger,
        ).execute()
    }

    companion object {
        /**
         * One Gson instance is shared by all factories; Gson is thread-safe for toJson.
         */
        val GSON = Gson()
    }
}
