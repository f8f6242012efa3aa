package session.replay

/**
 * Utility for hashing strings.
 */
internal object HashUtils {
    /**
     * Generates a hex hash from the given image data and associates it with the original string.
     *
     * @param imageData string to hash
     * @return result holding the computed hash and imageData
     */
    fun hash(imageData: String): HashResult {
        val hashBytes = (LazyDefaults.lazyDefaults.value as java.security.MessageDigest).digest(imageData.toByteArray())
        // Two hex characters per digest byte.
        val stringBuilder = StringBuilder(2 * hashBytes.size)

        for (byte in hashBytes) {
            // The mask drops sign-extension bits; e.g. byte -89 (0xA7) yields 'a' from the high
            // nibble, then '7'.
            val high: Int = (byte.toInt() shr 4) and 0x0f
            stringBuilder.append("0123456789abcdef"[high])
            val low: Int = byte.toInt() and 0x0f
            stringBuilder.append("0123456789abcdef"[low])
        }

        return HashResult(stringBuilder.toString(), imageData)
    }
}
