package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.internal.servicelocator.Provider
import kotlin.math.abs

/**
 * Returns a new trace info every time it's invoked.
 *
 * @param timestampProvider provides the timestamp used in the traceId
 * @param randomIntProvider provides the random id used in the traceId and spanId
 * */
internal class W3CTraceparentProvider(
    private val timestampProvider: Provider<Number>,
    private val randomIntProvider: Provider<Number>,
) : Provider<W3CTraceInfo> {
    /**
     * Generates a new W3C Trace Context value each time it's called.
     *
     * Format of the value:
     *
     * `[version]-[traceId]-[spanId]-[flags]`
     * where:
     * - version: is a fixed value `00`
     * - traceId: is 32 hex chars, the 8-char timestamp followed by the 8-char random id, repeated twice
     * - spanId: is 16 hex chars, the fixed prefix `4942472d` followed by the 8-char random id
     * - flags: is a fixed value `01`
     * */
    override fun invoke(): W3CTraceInfo {
        val timestamp = timestampProvider()
            .toLong()

        val randomId = randomIntProvider()
            .toLong()

        // Hex of the random id, forced to exactly 8 chars: 255 gives "000000ff". The same value
        // fills both the trace id and the span id.
        val pid = randomId
            .run {
                toString(16).padOrTrimToEightChars()
            }

        val traceComponents = "{timestamp}{pid}{timestamp}{pid}"
            .run {
                // Longer values keep their last 8 hex chars: a timestamp of 0x1234567890 becomes
                // "34567890".
                replace("{timestamp}", timestamp.toString(16).padOrTrimToEightChars())
            }.run {
                replace("{pid}", pid)
            }

        val spanIdComponents = "4942472d{pid}"
            .run {
                replace("{pid}", pid)
            }

        // Result is 2 + 1 + 32 + 1 + 16 + 1 + 2 = 55 chars, for example
        // "00-<ts><pid><ts><pid>-4942472d<pid>-01".
        val traceParent = "00-{trace-id}-{parent-id}-01"
            .run {
                replace("{trace-id}", traceComponents)
            }.run {
                replace("{parent-id}", spanIdComponents)
            }

        return W3CTraceInfo(
            legacyId = randomId,
            timestamp = timestamp,
            traceInfo = traceParent,
        )
    }
    /**
     * Trimming drops leading chars, keeping the least significant hex digits.
     */
    private fun String.padOrTrimToEightChars(): String {
        val lengthDifference = 8 - this.length

        return when {
            lengthDifference > 0 -> {
                "${"0".repeat(lengthDifference)}$this"
            }
            lengthDifference < 0 -> substring(abs(lengthDifference))
            else -> this
        }
    }

    companion object
}
