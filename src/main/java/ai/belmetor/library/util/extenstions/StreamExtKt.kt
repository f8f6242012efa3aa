@file:JvmName("StreamExtKt")

package ai.belmetor.library.util.extenstions

import java.io.InputStream
import java.io.OutputStream

/**
 * Copies data from the given InputStream to the current OutputStream.
 *
 * This function reads data from the provided [inputStream] and writes it to this OutputStream
 * in chunks of the specified buffer size, until the end of the input stream is reached.
 * Neither stream is closed.
 *
 * @param inputStream The InputStream to read data from.
 * @param bufferSize The size of the buffer used for copying data (default is 1024 bytes).
 */
internal fun OutputStream.copyStream(inputStream: InputStream, bufferSize: Int = 1024) {
    // Blocks until the input reaches end of stream. The output is not flushed and neither stream
    // is closed, so the caller owns both.
    inputStream.copyTo(this, bufferSize)
}
