package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.networkinterception.delegate.Utf8CodePointEvaluator
import ai.belmetor.library.networkinterception.util.TextBodyChecker
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.logDebug
import java.io.ByteArrayOutputStream

/**
 * A [ByteArrayOutputStream] that keeps a body only while it looks like plain text.
 *
 * Bytes up to [plainTextLimit] are checked with [codePointEvaluator]; on the first
 * non-plain-text byte the buffer is dropped and nothing more is collected.
 * Bytes past [plainTextLimit] are accepted without the check.
 *
 * Once the total written would exceed [maxBytes], the buffer is dropped and
 * [isLimitReached] is set.
 *
 * Errors while writing are reported and logged instead of being thrown.
 */
class PlainTextBodyStream(
    private val plainTextLimit: Int,
    val maxBytes: Long,
    private val codePointEvaluator: Utf8CodePointEvaluator
) : ByteArrayOutputStream() {
    /**
     * Set when the total written would exceed [maxBytes].
     * Once true, nothing more is accumulated.
     */
    var isLimitReached = false
        private set

    /**
     * Total bytes written to this stream, including bytes that were not accumulated.
     */
    var bytesWritten = 0L
        private set

    /**
     * Tracks if all bytes seen so far are valid plain-text.
     * Set to false on first non-plain-text
     * byte; once false, no further accumulation happens.
     */
    var isPlainText = true
        private set
    private var mark: Long? = null

    /**
     * A rejected byte still counts toward bytesWritten, so the size limit and the plain-text
     * window cover everything the caller sent, not just what was kept.
     */
    override fun write(value: Int) {
        runCatching {
            if (acceptByte(value)) {
                super.write(value)
            }
            bytesWritten++
        }.onFailure { e ->
            val message = constructErrorMessage(null, e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                message,
                e
            )
        }
    }

    override fun write(bytes: ByteArray) {
        write(bytes, 0, bytes.size)
    }

    override fun write(
        bytes: ByteArray,
        offset: Int,
        length: Int
    ) {
        runCatching {
            // Empty arrays, zero lengths and out-of-range slices are ignored without being
            // counted, and nothing is thrown.
            if (isValidRange(bytes, offset, length)) {
                if (acceptBytes(bytes, offset, length)) {
                    super.write(bytes, offset, length)
                }
                bytesWritten += length.toLong()
            }
        }.onFailure { e ->
            val message = constructErrorMessage(null, e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                message,
                e
            )
        }
    }

    /**
     * Records the current [bytesWritten] position so a subsequent
     * [resetToMark] can roll back any writes that happen after the mark.
     */
    fun markPosition() {
        mark = bytesWritten
    }

    /**
     * Truncates this stream to the last [markPosition] and clears the mark.
     * Without a mark, clears the stream completely.
     */
    fun resetToMark() {
        // Only the buffer and bytesWritten roll back. isPlainText and isLimitReached keep their
        // values.
        runCatching {
            mark?.let { pos ->
                bytesWritten = pos
                // Truncate the internal buffer to the recorded position.
                count = if (pos.toInt() > count) count else pos.toInt()
                mark = null
            } ?: run {
                // No mark — full reset.
                reset()
                bytesWritten = 0
            }
        }.onFailure { e ->
            val message = constructErrorMessage(null, e)
            InstabugCore.reportError(e, message)
            BelmetorSDKLogger.e(
                "BELMETOR-Core",
                message,
                e
            )
        }
    }

    fun clearMark() {
        mark = null
    }

    private fun acceptByte(value: Int): Boolean {
        // The rejection flags are checked before the size check. A body already dropped as
        // non-text therefore never sets isLimitReached.
        if (isLimitReached) return false
        if (!isPlainText) return false
        if (exceedsLimit(1)) {
            // Stop accumulating and drop the partial buffer.
            isLimitReached = true
            reset()
            return false
        }
        // Bytes past the plain-text window are kept without being checked.
        if (bytesWritten > plainTextLimit) {
            return isPlainText
        }
        isPlainText = TextBodyChecker.isPrintable(codePointEvaluator, value.toByte())
        if (!isPlainText) {
            reset()
            "Body is not plain text, skipping body collection".logDebug()
        }
        return isPlainText
    }

    private fun acceptBytes(
        bytes: ByteArray,
        offset: Int,
        length: Int
    ): Boolean {
        if (isLimitReached) return false
        if (!isPlainText) return false
        // A chunk that would overflow is rejected whole. For example, with maxBytes 100, 95 bytes
        // written and a 10-byte chunk, 105 > 100, so the chunk and the buffer are both dropped.
        if (exceedsLimit(length)) {
            isLimitReached = true
            reset()
            return false
        }
        if (bytesWritten > plainTextLimit) {
            return isPlainText
        }
        // Only the part of the chunk still inside the window is checked. For example, with a limit
        // of 10, 6 bytes written and an 8-byte chunk, only the first 4 bytes are checked.
        val remainingPlainTextBytes = plainTextLimit - bytesWritten
        if (remainingPlainTextBytes > 0) {
            isPlainText =
                TextBodyChecker.isPrintableRange(
                    codePointEvaluator,
                    bytes,
                    offset,
                    minOf(remainingPlainTextBytes.toInt(), length)
                )
        }
        if (!isPlainText) {
            reset()
            "Body is not plain text, skipping body collection".logDebug()
        }
        return isPlainText
    }

    private fun exceedsLimit(length: Int): Boolean {
        return (bytesWritten + length) > maxBytes
    }

    private fun isValidRange(
        bytes: ByteArray,
        offset: Int,
        length: Int
    ): Boolean {
        return offset >= 0 &&
            offset < bytes.size &&
            length > 0 &&
            offset + length <= bytes.size
    }
}
