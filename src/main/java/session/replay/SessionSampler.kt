/*
 * Decides per session id whether a session is in the sample. It hashes the id with xxHash32 into a
 * fraction in [0, 1) and compares that fraction with the sample rate. Decisions are cached per id
 * in a map that is never pruned, so repeat calls return the first answer.
 */
package session.replay

internal class SessionSampler(sampleRate: Number) {
    val sampleRate = sampleRate.toDouble()

    private val decisions = mutableMapOf<String, Boolean>()

    fun isSampled(sessionId: String): Boolean {
        val cachedDecision = decisions[sessionId]
        if (cachedDecision != null) {
            return cachedDecision
        }

        // xxHash32 (seed 0) of the UTF-8 bytes of the session id
        val bytes = sessionId.toByteArray(Charsets.UTF_8)
        val hash = xxHash32(bytes, seed = 0u)

        // The product is taken as ULong so the hash times 31 cannot wrap. For example, a hash of
        // 100,000 gives 3,100,000 mod 1,000,000 = 100,000, a fraction of 0.1, which is sampled for
        // any rate above 0.1.
        val sample = ((hash.toULong() * 31uL) % 1_000_000uL).toDouble() / 1_000_000.0
        // A rate of 0 samples nothing, and a rate of 1 or more samples everything, since the
        // fraction is always below 1.
        val decision = sample < sampleRate

        decisions[sessionId] = decision
        return decision
    }

    private fun xxHash32(
        data: ByteArray,
        seed: UInt,
    ): UInt {
        val length = data.size
        var i = 0
        var h1: UInt

        // Inputs of 16 bytes or more are folded through four accumulators in 16-byte stripes;
        // shorter inputs start from seed plus PRIME5, and the loops below add the leftover words
        // and bytes.
        if (length >= 16) {
            var v1 = seed + PRIME1 + PRIME2
            var v2 = seed + PRIME2
            var v3 = seed
            var v4 = seed - PRIME1
            while (i <= length - 16) {
                v1 = (v1 + data.readInt(i).toUInt() * PRIME2).rotateLeft(13) * PRIME1
                v2 = (v2 + data.readInt(i + 4).toUInt() * PRIME2).rotateLeft(13) * PRIME1
                v3 = (v3 + data.readInt(i + 8).toUInt() * PRIME2).rotateLeft(13) * PRIME1
                v4 = (v4 + data.readInt(i + 12).toUInt() * PRIME2).rotateLeft(13) * PRIME1
                i += 16
            }
            h1 = v1.rotateLeft(1) + v2.rotateLeft(7) + v3.rotateLeft(12) + v4.rotateLeft(18)
        } else {
            h1 = seed + PRIME5
        }

        h1 += length.toUInt()

        while (i <= length - 4) {
            h1 = (h1 + data.readInt(i).toUInt() * PRIME3).rotateLeft(17) * PRIME4
            i += 4
        }

        while (i < length) {
            h1 = (h1 + (data[i].toInt() and 0xFF).toUInt() * PRIME5).rotateLeft(11) * PRIME1
            i++
        }

        // Final mixing spreads high bits into low ones; UInt arithmetic wraps modulo 2^32, as the
        // hash requires.
        h1 = (h1 xor (h1 shr 15)) * PRIME2
        h1 = (h1 xor (h1 shr 13)) * PRIME3
        h1 = h1 xor (h1 shr 16)

        return h1
    }

    companion object {
        private const val PRIME1: UInt = 2654435761u
        private const val PRIME2: UInt = 2246822519u
        private const val PRIME3: UInt = 3266489917u
        private const val PRIME4: UInt = 668265263u
        private const val PRIME5: UInt = 374761393u
    }
}

/** The little-endian 32-bit word at [index]. */
private fun ByteArray.readInt(index: Int): Int =
    (this[index].toInt() and 0xFF) or
        ((this[index + 1].toInt() and 0xFF) shl 8) or
        ((this[index + 2].toInt() and 0xFF) shl 16) or
        ((this[index + 3].toInt() and 0xFF) shl 24)
