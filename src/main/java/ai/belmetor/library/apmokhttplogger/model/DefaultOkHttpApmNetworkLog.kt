/*
 * Wraps an APMNetworkLog by delegation and keeps its totalDuration in step with two sources: the
 * start and end nano times, and the sum of the request and response durations. Whichever setter
 * ran last decides the stored value.
 */
package ai.belmetor.library.apmokhttplogger.model

import ai.belmetor.apm.model.APMNetworkLog
import ai.belmetor.apm.model.DefaultAPMNetworkLog
import java.util.concurrent.TimeUnit

/**
 * The total duration, in milliseconds, follows the start and end nano times, or the sum of the
 * request and response durations when those are set.
 */
class DefaultOkHttpApmNetworkLog(
    private val networkLog: APMNetworkLog = DefaultAPMNetworkLog()
) : APMNetworkLog by networkLog, NetworkLogEntry {
    /**
     * Both durations are kept so that each setter can add in the other, e.g. 120 + 80 gives a
     * total of 200.
     */
    private var requestDuration = 0L
    private var responseDuration = 0L

    override var startNanoTime: Long = 0L
        set(value) {
            field = value
            updateTotalDuration()
        }

    override var endNanoTime: Long = 0L
        set(value) {
            field = value
            updateTotalDuration()
        }

    override fun setRequestDuration(duration: Long) {
        requestDuration = duration
        totalDuration = requestDuration + responseDuration
    }

    override fun setResponseDuration(duration: Long) {
        responseDuration = duration
        totalDuration = requestDuration + responseDuration
    }

    private fun updateTotalDuration() {
        // A start of 0 counts as unset, so setting only the end leaves the total alone. For
        // example, start 1_000_000_000 and end 1_250_000_000 give 250 ms.
        if (startNanoTime > 0 && endNanoTime >= startNanoTime) {
            totalDuration = TimeUnit.NANOSECONDS.toMillis(endNanoTime - startNanoTime)
        }
    }

    /**
     * Prints only the wrapped log, so the nano times and the durations held here never show.
     */
    override fun toString(): String = networkLog.toString()
}
