package ai.belmetor.library.networkinterception.delegate

/**
 * Decodes UTF-8 bytes one at a time and validates each resulting code point.
 */
class Utf8CodePointEvaluator {

    /**
     * Returns if a codePoint is a surrogate character.
     *
     * @see [java.lang.Character.isSurrogate]
     *
     * Surrogate characters range from U+D800 to U+DFFF. This range is subdivided
     * into high surrogates (U+D800 to U+DBFF) and low surrogates
     * (U+DC00 to U+DFFF). Surrogate characters are only valid when encoded as a
     * pair, that is one high surrogate followed immediately by one low surrogate.
     *
     * @param codePoint potential codePoint that represents a unicode character to check for surrogates.
     * @return
     * True if a codePoint maps to a value between U+D800 to U+DFFF
     *
     * False if a codePoint maps to a value outside of the surrogate range.
     */
    private fun isSurrogate(codePoint: Int): Boolean {
        return codePoint >= 0xd800 && codePoint < 0xe000
    }

    // Whether the code point is above the largest valid Unicode code point, U+10FFFF.
    private fun isAboveUnicodeMax(codePoint: Int) = codePoint > 0x10ffff

    // How many bytes (1..4) per code point, or 0 if it is an invalid length.
    private var expectedLength: Int = 0

    // How many bytes (0..3) that remain to be consumed. Used as a counter.
    private var remainingBytes: Int = 0

    // The smallest value of the current code point; overlongs are detected after its decoded.
    private var minCodePoint: Int = 0

    // The codePoint in decode
    private var codePoint: Int? = null

    // If we know the codePoint represents a valid UTF8 character, returns otherwise null.
    fun getCodePoint(): Int? {
        // Null while a sequence is still open. Also null after an invalid byte, because reset
        // clears the code point but leaves the state complete.
        return codePoint?.takeIf { isComplete() }
    }

    // Returns true if a codePoint was successfully computed.
    private fun isComplete() = remainingBytes == 0

    // A totally invalid sequence, or we have completed a code point and should reset state
    fun reset() {
        this.minCodePoint = 0
        this.expectedLength = 0
        this.remainingBytes = 0
        this.codePoint = null
    }

    // Starts consuming a sequence from its lead byte
    private fun startSequence(utf8Byte: Int): Boolean {
        // Each branch keeps only the payload bits of the lead byte and sets how many continuation
        // bytes follow and the least value that length may encode. A byte matching no pattern
        // (10xxxxxx or 0xF8..0xFF) resets the state.
        if (utf8Byte and 0x7f.inv() == 0) {
            // 1 byte: 0xxxxxxx.
            expectedLength = 1
            remainingBytes = 0
            codePoint = utf8Byte and 0x7f
            minCodePoint = 0x0
        } else if (utf8Byte and 0x1f.inv() == 0xc0) {
            // 2 byte: 110xxxxx.
            expectedLength = 2
            remainingBytes = 1
            codePoint = utf8Byte and 0x1f
            minCodePoint = 0x80
        } else if (utf8Byte and 0x0f.inv() == 0xe0) {
            // 3 byte: 1110xxxx.
            expectedLength = 3
            remainingBytes = 2
            codePoint = utf8Byte and 0x0f
            minCodePoint = 0x800
        } else if (utf8Byte and 0x07.inv() == 0xf0) {
            // 4 byte: 11110xxx.
            expectedLength = 4
            remainingBytes = 3
            codePoint = utf8Byte and 0x07
            minCodePoint = 0x10000
        } else {
            reset()
        }
        // True both for a 1-byte character and for an invalid lead byte; getCodePoint tells them
        // apart.
        return isComplete()
    }

    private fun consumeContinuationByte(utf8Byte: Int): Boolean {
        // 10xxxxxx
        remainingBytes--
        if (utf8Byte and 0x3f.inv() == 0x80) {
            // Example: 0xC3 then 0xA9 gives (0x03 shl 6) or 0x29 = 0xE9.
            codePoint = codePoint?.let { (it shl 6) or (utf8Byte and 0x3f) }
            validateCodePoint()
        } else {
            reset()
        }
        return isComplete()
    }

    /**
     * Example: 0xC0 0x80 decodes to 0, which is below the 2-byte minimum 0x80, so it is rejected.
     */
    private fun isOverlong(codePoint: Int) = codePoint < minCodePoint

    private fun validateCodePoint() {
        // Only a finished value is checked, since every partial value would look overlong.
        if (isComplete()) {
            codePoint?.let { codePoint ->
                if (isAboveUnicodeMax(codePoint) || isSurrogate(codePoint) || isOverlong(codePoint)) {
                    reset()
                }
            }
        }
    }

    // If we have successfully received a codePoint following the Utf8 encoding hierarchy.
    fun accept(utf8Byte: Byte): Boolean {
        // Byte is signed, so masking with 0xff maps -61 to 0xC3 before the bit tests.
        val byte = utf8Byte.toInt() and 0xff
        // A finished or reset state treats the next byte as a lead byte, so no reset call is
        // needed between code points.
        return if (isComplete()) {
            startSequence(byte)
        } else {
            consumeContinuationByte(byte)
        }
    }

    companion object
}
