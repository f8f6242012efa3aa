/*
 * Pairs the stream to wrap with the callback that receives its captured body.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import java.io.InputStream

internal class InputStreamParams(
    val delegateStream: InputStream,
    val onBodyReady: (body: String?, bodySize: Long?) -> Unit,
)
