/*
 * Passes reads through to the delegate stream and copies the returned bytes into a
 * PlainTextBodyStream. It reports the captured text and the byte count when the stream is closed.
 * Mark and reset are forwarded to both streams; if the delegate fails, the capture's mark is
 * cleared before the error is rethrown.
 */
package ai.belmetor.library.networkinterception.delegate.extract

import java.io.InputStream
import java.io.OutputStream

internal class TeeInputStream(
    private val delegate: InputStream,
    private val plaintTextOutputStream: PlainTextBodyStream,
    private val onBodyReady: (body: String?, bodySize: Long?) -> Unit,
) : InputStream() {
    override fun read(): Int {
        val char = delegate.read()
        // End of stream (-1) is not a byte, so it is kept out of the capture.
        if (char != -1) plaintTextOutputStream.write(char)

        return char
    }

    override fun readNBytes(len: Int): ByteArray {
        val bytes = delegate.readNBytes(len)
        plaintTextOutputStream.write(bytes)

        return bytes
    }

    override fun read(b: ByteArray?): Int {
        val numBytesRead = delegate.read(b)
        b?.let {
            plaintTextOutputStream.write(b, 0, numBytesRead)
        }

        return numBytesRead
    }

    override fun readNBytes(b: ByteArray?, off: Int, len: Int): Int {
        val numBytesRead = delegate.readNBytes(b, off, len)
        b?.let {
            plaintTextOutputStream.write(b, off, numBytesRead)
        }

        return numBytesRead
    }

    override fun read(
        b: ByteArray?,
        off: Int,
        len: Int,
    ): Int {
        val numBytesRead = delegate.read(b, off, len)
        b?.let {
            plaintTextOutputStream.write(b, off, numBytesRead)
        }

        return numBytesRead
    }

    /**
     * Reports the text and byte count exactly as the PlainTextBodyStream holds them at that
     * moment.
     */
    private fun emitCapturedBody() {
        onBodyReady(
            plaintTextOutputStream.extractBodyText(),
            plaintTextOutputStream.bytesWritten,
        )
    }

    /**
     * Returns the number of bytes that can be read without blocking.
     *
     * @see [java.io.InputStream.available]
     */
    override fun available() = delegate.available()

    override fun close() {
        // The delegate is closed first; if that throws, onBodyReady is not called.
        delegate.close()
        emitCapturedBody()
    }

    override fun mark(readlimit: Int) {
        try {
            delegate.mark(readlimit)
            // The mark is set on the capture stream only after the delegate has accepted it.
            plaintTextOutputStream.markPosition()
        } catch (e: Throwable) {
            plaintTextOutputStream.clearMark()
            throw e
        }
    }

    override fun markSupported() = delegate.markSupported()

    override fun readAllBytes(): ByteArray {
        val bytes = delegate.readAllBytes()
        plaintTextOutputStream.write(bytes)

        return bytes
    }

    override fun reset() {
        try {
            delegate.reset()
            plaintTextOutputStream.resetToMark()
        } catch (e: Throwable) {
            plaintTextOutputStream.clearMark()
            throw e
        }
    }

    /**
     * Skipped bytes go only to the delegate, so they are left out of the captured body and its
     * byte count.
     */
    override fun skip(n: Long) = delegate.skip(n)

    override fun skipNBytes(n: Long) = delegate.skipNBytes(n)

    override fun transferTo(out: OutputStream): Long = delegate.transferTo(out)
}
