/*
 * Reconciles the W3C trace info held on a network log builder with the request it describes, but
 * only while the W3C external trace ID setting is on. sanitize drives handleInjectableHeaders,
 * which either clears the info or passes it to refreshInjectableHeaders. That step rebuilds the
 * info from the request headers through the injected factory when the recorded traceparent
 * disagrees with the request's own.
 */
package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

internal class W3CExternalTraceSanitizer(
    private val configurations: IBGNetworkInterceptionConfigurationProvider,
    private val injectableHeaderFactory: ParameterizedFactory<NetworkLogW3CExternalTraceIdInfo?, Map<String, String>?>,
) : Sanitizer<NetworkLogModel.Builder> {
    override fun sanitize(item: NetworkLogModel.Builder): NetworkLogModel.Builder {
        // Any exception from the config check or the factory is reported and logged rather than
        // thrown. The builder is returned either way, so a failure leaves it with whatever was set
        // before the failure.
        runCatching {
            if (configurations.isW3CNetworkExternalTraceIdEnabled()) {
                handleInjectableHeaders(item)
            }
        }.onFailure { throwable ->
            val message = constructErrorMessage(null, throwable)
            InstabugCore.reportError(throwable, message)
            BelmetorSDKLogger.e("SDK-Core", message, throwable)
        }

        return item
    }

    private fun handleInjectableHeaders(builder: NetworkLogModel.Builder): NetworkLogModel.Builder {
        // injectable headers are dropped when there are none or the request failed on the client side
        if (builder.injectableHeaders == null || builder.responseBuilder?.clientSideThrowable != null) {
            builder.setInjectableHeaders(null)
        } else {
            refreshInjectableHeaders(builder)
        }
        return builder
    }

    private fun getRequestTraceparent(builder: NetworkLogModel.Builder): String? =
        builder.requestBuilder?.headers?.get("traceparent")

    private fun createInjectableHeaders(builder: NetworkLogModel.Builder) {
        val injectableHeaders = injectableHeaderFactory.create(builder.requestBuilder?.headers)
        builder.setInjectableHeaders(injectableHeaders)
    }

    private fun refreshInjectableHeaders(builder: NetworkLogModel.Builder) {
        if (isTraceIdMismatched(builder)) {
            createInjectableHeaders(builder)
        }
    }

    private fun isTraceIdMismatched(builder: NetworkLogModel.Builder): Boolean {
        // Info without a fullyGeneratedId counts as matching and is kept as it is.
        val injectableTraceId = builder.injectableHeaders?.fullyGeneratedId ?: return false
        val requestTraceId = getRequestTraceparent(builder)

        return if (requestTraceId != null) {
            // For example, if the builder records "00-a-b-01" but the request header reads
            // "00-c-d-01", the values differ and the info is rebuilt from the request headers.
            injectableTraceId != requestTraceId
        } else {
            // if there's no traceparent header in the request
            // then the traceId was not mismatched
            false
        }
    }
}
