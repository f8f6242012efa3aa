/*
 * Decides whether bytes look like printable text by feeding them one at a time to a stateful
 * Utf8CodePointEvaluator and testing each code point it completes. Since the evaluator keeps
 * partial sequences between calls, bytes must arrive in order, and a single evaluator should serve
 * one stream.
 */
package ai.belmetor.library.networkinterception.util

import ai.belmetor.library.networkinterception.delegate.Utf8CodePointEvaluator

/**
 * Whitespace control characters still count as printable: tab (9) gives true, while NUL (0) gives
 * false.
 */
internal fun isPrintableCodePoint(codePoint: Int): Boolean =
    !Character.isISOControl(codePoint) || Character.isWhitespace(codePoint)

/**
 * all stops at the first non-printable code point, leaving the evaluator partway through the
 * range, and an empty range returns true.
 */
internal fun Utf8CodePointEvaluator.isPrintableRange(
    bytes: ByteArray,
    start: Int = 0,
    length: Int = bytes.size
): Boolean = (start until (start + length)).all { isPrintable(bytes[it].toUByte()) }

// Feeds one byte to the evaluator; true while no code point is complete yet
private fun Utf8CodePointEvaluator.isPrintable(byte: UByte): Boolean {
    accept(byte.toByte())
    // A null code point means the sequence is still incomplete, so that byte is not rejected.
    return getCodePoint()?.let {
        isPrintableCodePoint(it)
    } ?: true
}

internal fun Utf8CodePointEvaluator.isPrintableByte(byte: Byte): Boolean = isPrintable(byte.toUByte())

internal object TextBodyChecker {
    fun isPrintable(evaluator: Utf8CodePointEvaluator, byte: Byte): Boolean = evaluator.isPrintableByte(byte)

    fun isPrintableRange(
        evaluator: Utf8CodePointEvaluator,
        bytes: ByteArray,
        start: Int = 0,
        length: Int = bytes.size,
    ): Boolean = evaluator.isPrintableRange(bytes, start, length)
}
