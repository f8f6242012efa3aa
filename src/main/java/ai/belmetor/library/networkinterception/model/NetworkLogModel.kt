/*
 * Holds one captured network call: client id, URL, timing, trace headers, and nested request and
 * response models. Changes go through Builder, which edits a holder directly but keeps the request
 * and response as separate builders. build() turns those builders into models, attaches them to
 * the holder and returns that same holder. newBuilder() copies the model first, so edits through
 * the new builder do not change the original's scalar fields.
 */
package ai.belmetor.library.networkinterception.model

open class NetworkLogModel {

    var clientId: Int = NetworkClient.OKHTTP
    var url: String = ""
        protected set
    var startTimestampMs: Long = -1
        protected set
    var durationMus: Long = 0
        protected set
    var injectableHeaders: NetworkLogW3CExternalTraceIdInfo? = null
        protected set
    var request: NetworkLogRequestModel? = null
        protected set
    var response: NetworkLogResponseModel? = null
        protected set
    var userModified: Boolean = false
        protected set

    protected constructor(@NetworkClient clientId: Int, pUrl: String) {
        this.clientId = clientId
        this.url = pUrl
    }

    /**
     * This is a shallow copy. Request, response and injectableHeaders are copied by reference, so
     * the new model shares those objects with origin until a builder replaces them.
     */
    protected constructor(origin: NetworkLogModel) : this(origin.clientId, origin.url) {
        this.startTimestampMs = origin.startTimestampMs
        this.durationMus = origin.durationMus
        this.injectableHeaders = origin.injectableHeaders
        this.request = origin.request
        this.response = origin.response
        this.userModified = origin.userModified
    }

    open fun newBuilder() = Builder(NetworkLogModel(this))

    open class Builder {

        // Captured once from the holder when the builder is created. setClient later updates only
        // holder.clientId, not this value.
        val clientId: Int

        private var holder: NetworkLogModel
        var requestBuilder: NetworkLogRequestModel.Builder?
            private set
        var responseBuilder: NetworkLogResponseModel.Builder?
            private set

        constructor(holder: NetworkLogModel) {
            this.holder = holder
            this.clientId = holder.clientId
            // These builders wrap copies of the holder's request and response. Edits made through
            // them leave the models attached to the holder unchanged until build() runs.
            this.requestBuilder = this.holder.request?.newBuilder()
            this.responseBuilder = this.holder.response?.newBuilder()
        }

        constructor(@NetworkClient clientId: Int, url: String) : this(NetworkLogModel(clientId, url))

        open fun build(): NetworkLogModel {
            holder.apply {
                // A null builder clears the field. build() sets request or response to null
                // instead of keeping the holder's earlier value.
                this.request = requestBuilder?.build()
                this.response = responseBuilder?.build()
            }
            return holder
        }

        val durationMus get() = holder.durationMus

        val injectableHeaders get() = holder.injectableHeaders

        val startTimestampMs get() = holder.startTimestampMs

        val url get() = holder.url

        val userModified get() = holder.userModified

        fun setClient(@NetworkClient client: Int) = apply {
            holder.clientId = client
        }

        open fun setDurationMus(duration: Long) = apply {
            holder.durationMus = duration
        }

        fun setInjectableHeaders(injectableHeaders: NetworkLogW3CExternalTraceIdInfo?) = apply {
            holder.injectableHeaders = injectableHeaders
        }

        protected fun setRequestBuilder(requestBuilder: NetworkLogRequestModel.Builder?) {
            this.requestBuilder = requestBuilder
        }

        fun withRequestBuilder(requestBuilder: NetworkLogRequestModel.Builder?) = apply {
            setRequestBuilder(requestBuilder)
        }

        fun setResponseBuilder(responseBuilder: NetworkLogResponseModel.Builder?) = apply {
            this.responseBuilder = responseBuilder
        }

        open fun setStartTimeStampMs(timeStamp: Long) = apply {
            holder.startTimestampMs = timeStamp
        }

        fun setUrl(url: String) = apply {
            holder.url = url
        }

        fun setUserModified(userModified: Boolean) = apply {
            holder.userModified = userModified
        }
    }
}
