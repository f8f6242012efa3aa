/*
 * Records one moment as both a monotonic nanosecond reading and a wall-clock millisecond
 * timestamp. Durations always subtract the nanosecond readings, so they are unaffected by
 * wall-clock changes, while the timestamp getters expose the wall-clock side in millis or micros.
 * Instances are immutable once built, either from the current clocks or from an existing
 * TimeCapture.
 */
package ai.belmetor.apm.model

import ai.belmetor.library.model.TimeCapture
import java.util.concurrent.TimeUnit

open class EventTimeMetricCapture private constructor(
    private val nanoTime: Long = System.nanoTime(),
    private val timeStampMillis: Long = System.currentTimeMillis(),
) {
    constructor(): this(System.nanoTime(), System.currentTimeMillis())

    companion object {
        fun create(capture: TimeCapture) =
            EventTimeMetricCapture(capture.timeNano, capture.timeStampMs)
    }

    /**
     * Unit conversions truncate toward zero, so 2_500_999 ns becomes 2500 micros and 2 millis.
     */
    fun getDurationMicroStartingFrom(other: EventTimeMetricCapture): Long {
        return TimeUnit.NANOSECONDS.toMicros(getDurationNanoFrom(other))
    }

    fun getDurationMillisStartingFrom(other: EventTimeMetricCapture): Long {
        return TimeUnit.NANOSECONDS.toMillis(getDurationNanoFrom(other))
    }

    /**
     * Negative when other was captured after this instance.
     */
    fun getDurationNanoFrom(other: EventTimeMetricCapture): Long {
        return nanoTime - other.nanoTime
    }

    open val microTime: Long
        get() = nanoTime / 1000

    open fun getNanoTime() = nanoTime

    open val timeStampMicro: Long
        get() = timeStampMillis * 1000

    open fun getTimeStampMillis() = timeStampMillis
}
