/*
 * Copies a network log snapshot back into a log model builder. fill first compares the snapshot
 * with the builder's current values to set the user-modified flag, and only then overwrites the
 * URL, request and response. Request and response builders are created and attached when missing.
 * Header maps become string maps, and an empty snapshot map becomes null, so it compares equal to
 * absent builder headers.
 */
package ai.belmetor.library.networkinterception.model.map

import ai.belmetor.library.fill.Filler
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel

internal class NetworkLogBuilderFiller : Filler<NetworkLogModel.Builder, NetworkLogSnapshot> {
    override fun NetworkLogModel.Builder.fill(from: NetworkLogSnapshot) {
        // This must run before the setters below: once they have run, the builder matches the
        // snapshot and the flag would always be false.
        setUserModified(isChanged(this, from))
        // A null URL keeps the builder's existing URL, while headers, bodies and the response code
        // are overwritten even with null.
        from.url?.let { setUrl(it) }

        getOrCreateRequestBuilder(this).apply {
            setHeaders(from.requestHeaders.toStringHeaders())
            setBody(from.requestBody)
        }

        getOrCreateResponseBuilder(this).apply {
            setHeaders(from.responseHeaders.toStringHeaders())
            setBody(from.response)
            setResponseCode(from.responseCode)
        }
    }

    private fun Map<String, Any?>?.toStringHeaders(): Map<String, String>? {
        if (this.isNullOrEmpty()) return null

        val map = HashMap<String, String>()

        for ((key, value) in entries) {
            // Each value is replaced by its string form, so a null value becomes the text "null".
            map[key] = "$value"
        }

        return map
    }

    // True when the snapshot differs from what the builder currently holds
    private fun isChanged(destination: NetworkLogModel.Builder, source: NetworkLogSnapshot): Boolean =
        when {
            // The response code is not among these checks, so a change to the code alone yields
            // false.
            source.url != destination.url -> true
            source.requestHeaders.toStringHeaders() != destination.requestBuilder?.headers -> true
            source.requestBody != destination.requestBuilder?.body -> true
            source.responseHeaders.toStringHeaders() != destination.responseBuilder?.headers -> true
            source.response != destination.responseBuilder?.body -> true
            else -> false
        }

    private fun getOrCreateRequestBuilder(data: NetworkLogModel.Builder): NetworkLogRequestModel.Builder {
        // The new builder is attached to the parent, so later reads of requestBuilder return this
        // same instance.
        return data.requestBuilder ?: NetworkLogRequestModel.Builder().also { data.withRequestBuilder(it) }
    }

    private fun getOrCreateResponseBuilder(data: NetworkLogModel.Builder): NetworkLogResponseModel.Builder {
        return data.responseBuilder ?: NetworkLogResponseModel.Builder().also { data.setResponseBuilder(it) }
    }
}
