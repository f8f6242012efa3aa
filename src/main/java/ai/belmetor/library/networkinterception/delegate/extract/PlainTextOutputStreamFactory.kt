/*
 * Builds a TeeOutputStream over the given stream, with a fresh PlainTextBodyStream for each call.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.Utf8CodePointEvaluator
import java.io.OutputStream

internal class PlainTextOutputStreamFactory(
    private val configurations: IBGNetworkInterceptionConfigurationProvider,
    private val maxBodySize: Int,
    private val utf8CodePointEvaluator: Utf8CodePointEvaluator,
) : ParameterizedFactory<OutputStream, OutputStreamParams> {
    /**
     * The configured maximum is read on every call, so a changed value applies only to streams
     * created afterwards. The one evaluator held by this factory is passed to every capture stream
     * it builds.
     */
    override fun create(type: OutputStreamParams): OutputStream =
        TeeOutputStream(
            delegate = type.delegateStream,
            plaintTextOutputStream =
                PlainTextBodyStream(
                    maxBodySize,
                    configurations.v2MaxAllowedBodySizeBytes,
                    utf8CodePointEvaluator,
                ),
            onBodyReady = type.onBodyReady,
        )
}
