/*
 * Builds a TeeInputStream over the given stream, with a fresh PlainTextBodyStream for each call.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.Utf8CodePointEvaluator
import java.io.InputStream

internal class PlainTextInputStreamFactory(
    private val configurations: IBGNetworkInterceptionConfigurationProvider,
    private val maxBodySize: Int,
    private val utf8CodePointEvaluator: Utf8CodePointEvaluator,
) : ParameterizedFactory<InputStream, InputStreamParams> {
    /**
     * The configured maximum is read on every call, so a changed value applies to streams created
     * afterwards. The single evaluator given to this factory is handed to every capture stream it
     * creates.
     */
    override fun create(type: InputStreamParams): InputStream =
        TeeInputStream(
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
