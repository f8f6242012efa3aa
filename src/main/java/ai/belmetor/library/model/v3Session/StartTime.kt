package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.providers.BackgroundStateProvider

/**
 * Represents the start time of a session
 *
 * @property startNanoTime The nanosecond timestamp of the start time
 * @property backgroundMicroStartTime When the session started in the background (-1 if started in foreground)
 * @property foregroundMicroStartTime When the session started in the foreground (-1 if started in background)
 */
data class StartTime(
    val startNanoTime: Long,
    val backgroundMicroStartTime: Long,
    val foregroundMicroStartTime: Long
) {

    /**
     * Checks if the start time is in the background
     *
     * @return True if the start time is in the background, false otherwise
     */
    internal fun isBackground(): Boolean {
        // Only the foreground slot decides this. A StartTime with both slots at -1 counts as
        // background, and one with both slots set counts as foreground.
        return foregroundMicroStartTime == MICROSECONDS_NOT_REPORTED
    }

    /**
     * Gets the active start time of the session
     * @return The active start time of the session
     */
    internal fun getActiveMicroStartTime(): Long =
        if (isBackground()) {
            // For example, (bs=500, fs=-1) gives 500, and (bs=-1, fs=800) gives 800.
            backgroundMicroStartTime
        } else {
            foregroundMicroStartTime
        }

    /**
     * Converts the start time to a map
     *
     * @param map The map to save the start time to
     * @return The map with the start time fields added
     */
    internal fun toMap(map: MutableMap<String, Any?>): MutableMap<String, Any?> {
        return map.apply {
            // Slots holding -1 are left out, so an instance built by the factories writes exactly
            // one of "fs" or "bs".
            if (foregroundMicroStartTime != MICROSECONDS_NOT_REPORTED) {
                map["fs"] = foregroundMicroStartTime
            }
            if (backgroundMicroStartTime != MICROSECONDS_NOT_REPORTED) {
                map["bs"] = backgroundMicroStartTime
            }
        }
    }

    /**
     * @suppress
     */
    internal companion object StartTimeFactory {
        /**
         * A real micro timestamp of -1 cannot be told apart from "not reported".
         */
        private const val MICROSECONDS_NOT_REPORTED = -1L

        /**
         * Creates a StartTime instance from a SessionEvent
         *
         * @param sessionEvent The SessionEvent to create the StartTime from
         * @return The StartTime instance created from the SessionEvent
         */
        fun fromSessionEvent(
            sessionEvent: SessionEvent,
            backgroundStateProvider: BackgroundStateProvider =
                SessionDependencies.backgroundStateProvider()
        ): StartTime {
            // The nano time is kept the same in both branches. Only the micro timestamp is routed
            // to one slot.
            val startNanoTime = sessionEvent.nanoTime
            val activeMicroStartTime = sessionEvent.timestampMicros

            return when {
                // The background state is read when this factory runs, not taken from the event.
                backgroundStateProvider.isAppInBackground() -> {
                    createBackground(
                        startNanoTime = startNanoTime,
                        backgroundMicroStartTime = activeMicroStartTime
                    )
                }
                else -> {
                    createForeground(
                        startNanoTime = startNanoTime,
                        foregroundMicroStartTime = activeMicroStartTime
                    )
                }
            }
        }

        /**
         * Together with createForeground, this guarantees exactly one slot holds a timestamp and
         * the other holds -1.
         */
        private fun createBackground(
            startNanoTime: Long,
            backgroundMicroStartTime: Long
        ): StartTime {
            return StartTime(
                startNanoTime = startNanoTime,
                backgroundMicroStartTime = backgroundMicroStartTime,
                foregroundMicroStartTime = MICROSECONDS_NOT_REPORTED
            )
        }

        private fun createForeground(
            startNanoTime: Long,
            foregroundMicroStartTime: Long
        ): StartTime {
            return StartTime(
                startNanoTime = startNanoTime,
                backgroundMicroStartTime = MICROSECONDS_NOT_REPORTED,
                foregroundMicroStartTime = foregroundMicroStartTime
            )
        }
    }
}
