/*
 * Pairs the output stream to wrap with the callback that receives what was written to it.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import java.io.OutputStream

internal class OutputStreamParams(
    val delegateStream: OutputStream,
    val onBodyReady: (body: String?, bodySize: Long?) -> Unit,
)
