/*
 * A mutable holder whose defaults all mean unknown or not set: -1 for the id, the sizes and the
 * total duration, 0 for the codes, false for the flags, null for the optional fields and an empty
 * attribute map.
 */
package ai.belmetor.apm.model

/**
 * The plain holder behind every APM network log.
 */
class DefaultAPMNetworkLog : APMNetworkLog {
    /**
     * -1 is also what the handler's insert returns when it stores nothing, so an id of -1 means
     * the log was not stored.
     */
    override var id: Long = -1L
    override var url: String? = null
    override var method: String? = null
    override var attributes: Map<String, String> = emptyMap()
    override var requestBody: String? = null
    override var requestBodySize: Long = -1L
    override var requestContentType: String? = null
    override var requestHeaders: String? = null
    override var responseBody: String? = null
    override var responseBodySize: Long = -1L
    override var responseContentType: String? = null
    override var responseHeaders: String? = null
    /**
     * Starts at 0 rather than -1, so an unset response code reads as 0.
     */
    override var responseCode: Int = 0
    override var startTime: Long? = null
    override var latencySpansJsonString: String? = null
    override var totalDuration: Long = -1L
    override var errorMessage: String? = null
    override var clientErrorCode: Int = 0
    override var serverSideErrorMessage: String? = null
    override var sessionId: String? = null
    override var graphQlQueryName: String? = null
    override var externalTraceId: Long? = null
    override var externalTraceStartTimestampMillis: Long? = null
    override var isW3CTraceIdCaptured: Boolean? = null
    override var fullyGeneratedW3CTraceId: String? = null
    override var syncableGeneratedW3CTraceId: String? = null
    override var syncableCapturedW3CTraceId: String? = null
    override var generatedW3CTimestampSeconds: Long? = null
    override var generatedW3CPid: Long? = null
    /**
     * The network handler sets this when no session can be found for the log.
     */
    override var executedInBackground: Boolean = false
    override var carrier: String? = null
    override var radio: String? = null
    override var grpcMethodName: String? = null
    override var isModified: Boolean = false

    /**
     * An empty URL counts as missing, just as null does.
     */
    override fun isValid(): Boolean = !url.isNullOrEmpty()

    /**
     * Leaves out bodies and headers, printing only the id, method, URL, response code and
     * duration.
     */
    override fun toString(): String = "APMNetworkLog(id=$id, method=$method, url=$url, responseCode=$responseCode, totalDuration=$totalDuration)"
}
