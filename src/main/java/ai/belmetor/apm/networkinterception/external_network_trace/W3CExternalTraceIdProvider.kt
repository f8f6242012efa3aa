/*
 * Builds a traceparent string by rendering the timestamp and a random number as 8-char hex units
 * and substituting them into the factory's templates. Each call reads both providers once, so the
 * pid and timestamp in the result match the ids embedded in the string.
 */
package ai.belmetor.apm.networkinterception.external_network_trace

import ai.belmetor.apm.di.DependencyProvider

/**
 * Generates W3C `traceparent` values from a timestamp and a random int.
 */
internal class W3CExternalTraceIdProvider(
    private val timestampProvider: DependencyProvider<Number>,
    private val randomIntProvider: DependencyProvider<Number>
) : DependencyProvider<W3CTraceInfo> {

    override fun invoke(): W3CTraceInfo {
        val timestamp = timestampProvider().toLong()
        val pid = randomIntProvider().toLong()
        // Example: pid 4096 gives "1000", padded to "00001000"; timestamp 255 gives "000000ff".
        val pidHexFixed = pid.toString(16).toFixedLengthHex()
        val timestampHexFixed = timestamp.toString(16).toFixedLengthHex()

        var traceId = ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory.Companion.TRACEUE_ID_TEMPLATE
        traceId = traceId.replace(ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory.Companion.PLACEHOLDER_TIMESTAMP, timestampHexFixed)
        // Both occurrences of each placeholder are replaced, giving
        // "000000ff00001000000000ff00001000" for the example values.
        traceId = traceId.replace(ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory.Companion.PLACEHOLDER_PID, pidHexFixed)

        /* parent-id */
        var parentId = ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory.Companion.PARENT_ID_TEMPLATE
        // The fixed 8-char prefix plus the pid unit makes a 16-hex-char parent-id, e.g.
        // "4942472d00001000".
        parentId = parentId.replace(ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory.Companion.PLACEHOLDER_PID, pidHexFixed)

        // Result for the example values:
        // "00-000000ff00001000000000ff00001000-4942472d00001000-01".
        val traceParent = TRACE_PARENT_TEMPLATE
            .replace(TRACE_ID_PLACEHOLDER, traceId)
            .replace(PARENT_ID_PLACEHOLDER, parentId)

        return W3CTraceInfo(
            pid = pid,
            timestamp = timestamp,
            traceParent = traceParent
        )
    }

    private fun String.toFixedLengthHex(): String {
        // Values shorter than the unit are left-padded with zeros, and longer ones keep only their
        // last 8 chars.
        val missingLength = TRACE_ID_UNIT_SIZE_HEX_LENGTH - this.length
        return when {
            missingLength > 0 -> {
                buildString {
                    for (i in 0..<missingLength) {
                        append("0")
                    }
                    append(this@toFixedLengthHex)
                }
            }

            // Drops leading chars, e.g. "123456789a" (10 chars) becomes "3456789a", so the
            // high-order digits of a large timestamp are lost.
            missingLength < 0 -> substring(Math.abs(missingLength))
            else -> this
        }
    }

    private companion object {
        /**
         * determines the length of the both TraceId [PLACEHOLDER_TIMESTAMP]
         * and [PLACEHOLDER_PID]
         *
         * non-standard convention , using `int` width for the `long` `timestamp`
         */
        const val TRACE_ID_UNIT_SIZE_HEX_LENGTH = 8
        private const val TRACE_ID_PLACEHOLDER = "{trace-id}"
        private const val PARENT_ID_PLACEHOLDER = "{parent-id}"
        /**
         * Aliases the factory's template so the builder above can refer to it unqualified.
         */
        internal const val TRACE_PARENT_TEMPLATE = ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory.Companion.TRACE_PARENT_TEMPLATE
    }
}
