package ai.belmetor.apm.model

/**
 * A network request as APM records it: request and response, timing, errors, the W3C trace ids
 * and where it ran. Sizes and times are -1 until known.
 */
interface APMNetworkLog {
    var id: Long
    var url: String?
    var method: String?
    var attributes: Map<String, String>
    var requestBody: String?
    var requestBodySize: Long
    var requestContentType: String?
    var requestHeaders: String?
    var responseBody: String?
    var responseBodySize: Long
    var responseContentType: String?
    var responseHeaders: String?
    var responseCode: Int
    var startTime: Long?
    var latencySpansJsonString: String?
    var totalDuration: Long
    var errorMessage: String?
    var clientErrorCode: Int
    var serverSideErrorMessage: String?
    var sessionId: String?
    var graphQlQueryName: String?
    var externalTraceId: Long?
    var externalTraceStartTimestampMillis: Long?
    var isW3CTraceIdCaptured: Boolean?
    var fullyGeneratedW3CTraceId: String?
    var syncableGeneratedW3CTraceId: String?
    var syncableCapturedW3CTraceId: String?
    var generatedW3CTimestampSeconds: Long?
    var generatedW3CPid: Long?
    var executedInBackground: Boolean
    var carrier: String?
    var radio: String?
    var grpcMethodName: String?
    var isModified: Boolean

    /** A log without a URL is never stored. */
    fun isValid(): Boolean
}
