/*
 * Builds the APM backend's JSON for one network log, putting each value under its snake_case key.
 * Text and flag values go straight to put; with org.json, a null value removes the key rather than
 * storing null. The numeric fields are filtered first, so their keys appear only when the values
 * are known.
 */
package ai.belmetor.apm.networking.mapping.networklog

import ai.belmetor.apm.model.APMNetworkLog
import org.json.JSONObject

/** Unknown values (null, or -1 for sizes and times) are left out. */
class NetworkingNetworkLogMapperImpl : NetworkingNetworkLogMapper {
    override fun toJson(log: APMNetworkLog): JSONObject = JSONObject().apply {
        put("url", log.url)
        put("method", log.method)
        put("response_code", log.responseCode)
        // startTime is nullable. A null or negative value leaves start_time out, while 0 is kept.
        log.startTime?.takeIf { it >= 0 }?.let { put("start_time", it) }
        // The test is >= 0, so a duration of -1 gives no "duration" key, but a duration of 0 is
        // written as 0.
        log.totalDuration.takeIf { it >= 0 }?.let { put("duration", it) }
        log.requestBodySize.takeIf { it >= 0 }?.let { put("request_body_size", it) }
        log.responseBodySize.takeIf { it >= 0 }?.let { put("response_body_size", it) }
        put("request_content_type", log.requestContentType)
        put("response_content_type", log.responseContentType)
        put("request_headers", log.requestHeaders)
        put("response_headers", log.responseHeaders)
        put("error_message", log.errorMessage)
        // The key is left out only when the value is exactly 0, so negative client error codes are
        // written too.
        log.clientErrorCode.takeIf { it != 0 }?.let { put("client_error_code", it) }
        put("server_side_error_message", log.serverSideErrorMessage)
        put("graphql_query_name", log.graphQlQueryName)
        put("grpc_method_name", log.grpcMethodName)
        put("carrier", log.carrier)
        put("radio", log.radio)
        put("background", log.executedInBackground)
        put("latency_spans", log.latencySpansJsonString)
        put("w3c_captured", log.isW3CTraceIdCaptured)
        put("w3c_generated_id", log.syncableGeneratedW3CTraceId)
        put("w3c_captured_id", log.syncableCapturedW3CTraceId)
        put("w3c_pid", log.generatedW3CPid)
        put("w3c_timestamp", log.generatedW3CTimestampSeconds)
    }
}
