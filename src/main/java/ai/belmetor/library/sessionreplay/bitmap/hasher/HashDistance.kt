/*
 * Counts the differing bits between two equal-length hashes and returns -1 when the lengths
 * differ.
 */
package ai.belmetor.library.sessionreplay.bitmap.hasher

import ai.belmetor.library.util.BelmetorSDKLogger

@Suppress("NOTHING_TO_INLINE")
internal inline fun ByteArray.hammingDistance(hash: ByteArray): Int {
    if (this.size != hash.size) {
        BelmetorSDKLogger.e(
            "BELMETOR-SR",
            "Cannot compute Hamming distance: byte arrays differ in length (expected ${this.size}, got ${hash.size})",
        )
        return -1
    }

    // Use toUByte to avoid sign-extension issues
    return indices.sumOf {
        val x = this[it].toUByte().toInt()
        val ix = hash[it].toInt() xor x
        // For bytes 0x0A and 0x06 the XOR is 0x0C, which contributes 2 differing bits.
        ix.toUByte().toInt().countOneBits()
    }
}
