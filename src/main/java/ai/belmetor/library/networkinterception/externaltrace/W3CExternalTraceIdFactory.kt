package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo

/**
 * Creates the W3C trace info of a network log, either from a traceparent already present
 * in the request headers or from a newly generated one.
 *
 * @param configProvider the network interception configurations
 * @param formatProvider provides newly generated trace info
 * */
internal class W3CExternalTraceIdFactory(
    private val configProvider: IBGNetworkInterceptionConfigurationProvider,
    private val formatProvider: Provider<W3CTraceInfo>,
) : ParameterizedFactory<NetworkLogW3CExternalTraceIdInfo?, Map<String, String>?> {
    /**
     * Creates an instance of [NetworkLogW3CExternalTraceIdInfo] based on the configuration.
     *
     * If the W3C external trace ID feature is not enabled, returns null.
     * Otherwise, it extracts the "traceparent" header from the given headers map.
     * If a trace ID is present, it returns a [NetworkLogW3CExternalTraceIdInfo] with the captured ID,
     * which is kept only if attaching captured trace IDs is enabled.
     *
     * If no trace ID is found, it generates a new one by calling [generateInjectableHeaders].
     *
     * @param input The map of headers that may contain the "traceparent"
     * @return A [NetworkLogW3CExternalTraceIdInfo] object or null if the feature is disabled.
     */
    override fun create(input: Map<String, String>?): NetworkLogW3CExternalTraceIdInfo? =
        when {
            // The constructor in let never yields null, so generation runs only when the headers
            // hold no "traceparent" entry.
            configProvider.isW3CNetworkExternalTraceIdEnabled() -> getTraceparent(input)?.let { id ->
                NetworkLogW3CExternalTraceIdInfo(
                    true,
                    syncableCapturedTraceId = id.takeIf {
                        // The info is still marked as captured when attaching is disabled; only
                        // capturedId becomes null.
                        configProvider.isAttachingCapturedW3CExternalTraceIdEnabled()
                    },
                )
            } ?: generateInjectableHeaders()

            else -> null
        }

    /**
     * Extracts the traceparent header from the map
     */
    private fun getTraceparent(headers: Map<String, String>?): String? = headers?.get("traceparent")

    /**
     * Generates all W3C-related headers for request injection when none are present.
     *
     * Creates a new trace ID using the [formatProvider] and constructs a [NetworkLogW3CExternalTraceIdInfo] object.
     * The generated trace ID is used as injectableId only if attaching generated trace IDs is enabled.
     *
     * @return A [NetworkLogW3CExternalTraceIdInfo] object containing the generated ids and the traceparent header.
     */
    private fun generateInjectableHeaders(): NetworkLogW3CExternalTraceIdInfo {
        // Positional destructuring, so this relies on W3CTraceInfo's component order being
        // legacyId, timestamp, then the traceparent value.
        val (legacyId, timestamp, fullyGeneratedId) = formatProvider()
        val injectableId = fullyGeneratedId.takeIf {
            configProvider.isAttachingGeneratedW3CExternalTraceIdEnabled()
        }

        // The headers always carry the generated traceparent, even when injectableId is null
        // because attaching generated ids is disabled. The setting controls what is attached, not
        // what is injected.
        return NetworkLogW3CExternalTraceIdInfo(
            false,
            legacyId,
            timestamp,
            fullyGeneratedId = fullyGeneratedId,
            syncableGeneratedTraceId = injectableId,
            headers = mapOf(
                "traceparent" to fullyGeneratedId,
            ),
        )
    }

    companion object
}
