/*
 * Records a monotonic nanoTime and a wall-clock millisecond time when constructed. Durations
 * between two captures use only the nanoTime difference, converted with TimeUnit, which truncates.
 */
package ai.belmetor.library.model

import java.util.concurrent.TimeUnit

open class TimeCapture {
    val timeNano: Long = System.nanoTime()
    val timeStampMs: Long = System.currentTimeMillis()

    fun getDurationMsStartingFrom(other: TimeCapture): Long {
        return TimeUnit.NANOSECONDS.toMillis(this.getDurationNanoFrom(other))
    }

    fun getDurationMusStartingFrom(other: TimeCapture): Long {
        return TimeUnit.NANOSECONDS.toMicros(this.getDurationNanoFrom(other))
    }

    /**
     * This is positive when other was captured earlier. For example, 2,500,000 ns gives 2 ms.
     */
    fun getDurationNanoFrom(other: TimeCapture): Long {
        return this.timeNano - other.timeNano
    }

    open fun getTimeMus(): Long {
        return TimeUnit.NANOSECONDS.toMicros(timeNano)
    }

    open fun getTimeStampMus(): Long {
        return TimeUnit.MILLISECONDS.toMicros(timeStampMs)
    }
}
