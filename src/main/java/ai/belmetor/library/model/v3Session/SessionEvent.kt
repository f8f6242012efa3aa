/*
 * Models session lifecycle events. Each event is stamped at construction with wall-clock
 * microseconds and monotonic nanoseconds, and toString gives it a short name.
 */
package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogData
import ai.belmetor.library.util.TimeUtils

/**
 * Subclasses pass no arguments, so both defaults are read when each event object is created.
 */
internal sealed class SessionEvent(
    val timestampMicros: Long = TimeUtils.currentTimeStampMicroSeconds(),
    val nanoTime: Long = TimeUtils.nanoTime(),
) {

    // flagOne keeps the session's current rating dialog detection when it finishes
    class EndEvent(val flagOne: Boolean = false, val startNewSessionAfterStop: Boolean = false) : SessionEvent()
    class RatingDialogReadyEvent(val ratingDialogData: RatingDialogData) : SessionEvent()

    class StartEvent(val appInForeground: Boolean = false, val manual: Boolean = false) : SessionEvent()
    class StopEvent : SessionEvent()

    /**
     * The when has no else branch, so a new subclass needs its own name here.
     */
    override fun toString(): String = when (this) {
        is EndEvent -> "End"
        is StartEvent -> "Start"
        is StopEvent -> "Stop"
        is RatingDialogReadyEvent -> "RatingDialogDataReady"
    }
}
