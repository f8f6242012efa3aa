package ai.belmetor.library.util

import java.util.Calendar
import java.util.Date

/**
 * The clock of the daily records: it counts in days, so two readings on the same day are equal.
 */
object Clock {
    /**
     * The start of the current day.
     */
    @JvmStatic
    fun today(): Date =
        Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time

    @JvmStatic
    fun now(): Date = today()
}
