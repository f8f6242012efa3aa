/*
 * Decides whether and how an outgoing network request gets a W3C trace id. When the feature is off
 * nothing is produced. A trace id captured from the request is wrapped as captured. Otherwise a
 * new traceparent comes from the injected provider and is returned with a single header pair to
 * attach. The companion templates and placeholders are shared with W3CExternalTraceIdProvider,
 * which fills them in.
 */
package ai.belmetor.apm.networkinterception.external_network_trace

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.library.factory.ParameterizedFactory

internal class W3CExternalNetworkTraceIdFactory(
    private val configProvider: ApmConfigurationProvider,
    private val formatProvider: DependencyProvider<W3CTraceInfo>
) : ParameterizedFactory<W3CExternalNetworkTraceIdInfo?, String?> {
    override fun create(
        param: String?
    ): W3CExternalNetworkTraceIdInfo? {
        return createForExternalTrace(param)
    }

    /**
     * Uses the [capturedTraceId] when one was captured, otherwise generates a new trace parent.
     */
    fun createForExternalTrace(
        capturedTraceId: String?
    ): W3CExternalNetworkTraceIdInfo? {
        // Checked first, so a disabled feature yields null even when an id was captured.
        if (!configProvider.isW3CNetworkExternalTraceIdEnabled()) return null
        // A null param means nothing was captured, so a new id is generated; the captured branch
        // sets no headers, pid or timestamp.
        return if (capturedTraceId != null) {
            W3CExternalNetworkTraceIdInfo(
                isCaptured = true,
                syncableCapturedTraceId = capturedTraceId
                    .takeIf { configProvider.isAttachingCapturedW3CExternalTraceIdEnabled() }
            )
        } else {
            generateTraceInfo()
        }
    }

    internal companion object {
        /**
         * version, trace-id, parent-id and trace flags
         */
        internal const val TRACE_PARENT_TEMPLATE = "00-{trace-id}-{parent-id}-01"
        /**
         * Timestamp and pid each appear twice, so with 8-hex-char units the trace-id is 32 hex
         * chars.
         */
        internal const val TRACEUE_ID_TEMPLATE = "{timestamp}{pid}{timestamp}{pid}"
        internal const val PARENT_ID_TEMPLATE = "4942472d{pid}"
        internal const val PLACEHOLDER_TIMESTAMP = "{timestamp}"
        internal const val PLACEHOLDER_PID = "{pid}"

        /**
         * header name carrying the generated W3C trace parent
         */
        internal const val BASE_TRACE_ID_HEADER_NAME = "traceparent"
    }

    private fun generateTraceInfo(): W3CExternalNetworkTraceIdInfo {
        // Destructured by position, so these names bind to the first three components of
        // W3CTraceInfo in declaration order.
        val (pid,timestampSeconds, traceParent) = formatProvider()

        return W3CExternalNetworkTraceIdInfo(
            isCaptured = false,
            pid = pid,
            timestampSeconds = timestampSeconds,
            fullyGeneratedId = traceParent,
            headers = listOf(
                Pair(
                    BASE_TRACE_ID_HEADER_NAME,
                    traceParent
                )
            ),
            syncableGeneratedTraceId = traceParent
                .takeIf { configProvider.isAttachingGeneratedW3CExternalTraceIdEnabled() }
        )
    }
}
