/*
 * Wraps an output body in the stream built by the factory, so capture happens as the caller
 * writes; the caller must write through the returned wrapper.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.factory.ParameterizedFactory
import java.io.OutputStream

internal class OutputStreamExtractor(
    private val streamWrapperFactory: ParameterizedFactory<OutputStream, OutputStreamParams>,
) : BodyExtractor<OutputStream> {
    override fun extract(
        body: OutputStream,
        onBodyReady: ((body: String?, bodySize: Long?) -> Unit),
    ): OutputStream = streamWrapperFactory.create(OutputStreamParams(body, onBodyReady))
}
