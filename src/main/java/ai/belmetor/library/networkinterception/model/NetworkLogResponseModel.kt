/*
 * Holds a logged response: headers, body, content length, status code, and any client-side
 * throwable or error message. As with the request model, Builder mutates a single holder and
 * build() returns it unchanged, so calls made after build() still alter the built object.
 * newBuilder() starts from a field-by-field copy.
 */
package ai.belmetor.library.networkinterception.model

open class NetworkLogResponseModel {

    var headers: Map<String, String>? = null
        protected set
    var body: String? = null
        protected set
    var contentLength: Long? = null
        protected set
    var responseCode: Int? = null
        protected set
    var clientSideThrowable: Throwable? = null
        protected set
    var clientSideErrorMessage: String? = null
        protected set

    protected constructor()
    /**
     * The copy keeps the same headers map and throwable instance as origin; only the references
     * are duplicated.
     */
    protected constructor(origin: NetworkLogResponseModel) {
        this.headers = origin.headers
        this.body = origin.body
        this.contentLength = origin.contentLength
        this.responseCode = origin.responseCode
        this.clientSideThrowable = origin.clientSideThrowable
        this.clientSideErrorMessage = origin.clientSideErrorMessage
    }

    open fun newBuilder() = Builder(NetworkLogResponseModel(this))

    open class Builder {

        private val holder: NetworkLogResponseModel

        // Starts from an empty model with every field null.
        constructor() : this(NetworkLogResponseModel())

        constructor(holder: NetworkLogResponseModel) {
            this.holder = holder
        }

        open fun build() = holder

        val body get() = holder.body

        val clientSideErrorMessage get() = holder.clientSideErrorMessage

        val clientSideThrowable get() =
            holder.clientSideThrowable

        val contentLength get() = holder.contentLength

        val headers get() = holder.headers

        val responseCode get() = holder.responseCode

        fun setBody(body: String?) = apply {
            holder.body = body
        }

        // The message and the throwable are set independently. Nothing here keeps them consistent
        // with each other or with responseCode.
        fun setClientSideErrorMessage(message: String?) = apply {
            holder.clientSideErrorMessage = message
        }

        fun setClientSideThrowable(clientSideThrowable: Throwable?) = apply {
            holder.clientSideThrowable = clientSideThrowable
        }

        fun setContentLength(contentLength: Long?) = apply {
            holder.contentLength = contentLength
        }

        fun setHeaders(headers: Map<String, String>?) = apply {
            holder.headers = headers
        }

        fun setResponseCode(responseCode: Int?) = apply {
            holder.responseCode = responseCode
        }
    }
}
