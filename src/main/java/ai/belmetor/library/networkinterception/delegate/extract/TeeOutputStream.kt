/*
 * Writes each byte to the delegate and then to a PlainTextBodyStream. Closing closes both streams
 * and then reports the captured text with its byte count.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import java.io.OutputStream

internal class TeeOutputStream(
    private val delegate: OutputStream,
    private val plaintTextOutputStream: PlainTextBodyStream,
    private val onBodyReady: (body: String?, bodySize: Long?) -> Unit,
) : OutputStream() {
    override fun write(b: Int) {
        // The delegate is written first, so if it throws, the byte is not captured either.
        delegate.write(b)
        plaintTextOutputStream.write(b)
    }

    override fun write(b: ByteArray) {
        delegate.write(b)
        plaintTextOutputStream.write(b)
    }

    override fun write(
        b: ByteArray,
        off: Int,
        len: Int,
    ) {
        delegate.write(b, off, len)
        plaintTextOutputStream.write(b, off, len)
    }

    private fun emitCapturedBody() {
        onBodyReady(
            plaintTextOutputStream.extractBodyText(),
            plaintTextOutputStream.bytesWritten,
        )
    }

    override fun close() {
        delegate.close()
        plaintTextOutputStream.close()
        // The callback runs last, after both streams have been closed.
        emitCapturedBody()
    }

    override fun flush() {
        delegate.flush()
        plaintTextOutputStream.flush()
    }
}
