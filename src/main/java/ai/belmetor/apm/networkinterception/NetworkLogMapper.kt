/*
 * Converts an APMNetworkLog into a NetworkTrace by copying each field one to one through
 * NetworkTraceBuilder. It is exposed both directly and through the generic Mapper interface.
 */
package ai.belmetor.apm.networkinterception

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.model.NetworkTrace
import ai.belmetor.apm.model.NetworkTraceBuilder
import ai.belmetor.library.map.Mapper

class NetworkLogMapper : Mapper<APMNetworkLog, NetworkTrace> {
    /**
     * Every value is passed through unchanged, with no defaults or conversions, so a null or zero
     * in the log ends up the same in the trace.
     */
    fun toNetworkTrace(from: APMNetworkLog): NetworkTrace =
        NetworkTraceBuilder()
            .carrier(
                from.carrier,
            ).errorMessage(from.errorMessage)
            .method(from.method)
            .radio(from.radio)
            .requestBody(
                from.requestBody,
            ).requestBodySize(from.requestBodySize)
            .requestContentType(
                from.requestContentType,
            ).requestHeaders(from.requestHeaders)
            .responseBody(
                from.responseBody,
            ).responseBodySize(from.responseBodySize)
            .responseContentType(
                from.responseContentType,
            ).responseHeaders(from.responseHeaders)
            .responseCode(from.responseCode)
            .startTime(from.startTime)
            .url(from.url)
            .totalDuration(from.totalDuration)
            .build()

    /**
     * Delegates so that callers using the generic Mapper and direct callers get identical traces.
     */
    override fun map(from: APMNetworkLog): NetworkTrace = toNetworkTrace(from)
}
