/*
 * Wraps an input body in the stream built by the factory, so capture happens as the caller reads;
 * the wrapper, not the original stream, is returned.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.factory.ParameterizedFactory
import java.io.InputStream

internal class InputStreamExtractor(
    private val streamWrapperFactory: ParameterizedFactory<InputStream, InputStreamParams>,
) : BodyExtractor<InputStream> {
    override fun extract(body: InputStream, onBodyReady: ((body: String?, bodySize: Long?) -> Unit)): InputStream {
        return streamWrapperFactory.create(InputStreamParams(body, onBodyReady))
    }
}
