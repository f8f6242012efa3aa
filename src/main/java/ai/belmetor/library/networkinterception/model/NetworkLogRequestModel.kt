/*
 * Holds the headers, body, content length and method of a logged request. Its fields can be set
 * only through Builder, which writes straight into one holder and returns that holder from
 * build(), so a built model stays tied to its builder. newBuilder() copies the model first, so the
 * original is not edited.
 */
package ai.belmetor.library.networkinterception.model

open class NetworkLogRequestModel {

    var headers: Map<String, String>? = null
        protected set
    var body: String? = null
        protected set
    var contentLength: Long? = null
        protected set
    var method: String? = null
        protected set

    protected constructor()
    /**
     * Copies field values only; the headers map is shared by reference with origin.
     */
    protected constructor(origin: NetworkLogRequestModel) {
        this.headers = origin.headers
        this.body = origin.body
        this.contentLength = origin.contentLength
        this.method = origin.method
    }

    open fun newBuilder() = Builder(NetworkLogRequestModel(this))

    open class Builder {

        private val holder: NetworkLogRequestModel

        constructor() : this(NetworkLogRequestModel())

        constructor(holder: NetworkLogRequestModel) {
            this.holder = holder
        }

        open fun build() = holder

        val body get() = holder.body

        val contentLength get() = holder.contentLength

        val headers get() = holder.headers

        val method get() = holder.method

        fun setBody(body: String?) = apply {
            holder.body = body
        }

        fun setContentLength(contentLength: Long?) = apply {
            holder.contentLength = contentLength
        }

        fun setHeaders(headers: Map<String, String>?) = apply {
            holder.headers = headers
        }

        fun setMethod(method: String?) = apply {
            holder.method = method
        }
    }
}
