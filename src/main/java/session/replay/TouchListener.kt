/*
 * Turns window touch events into replay events. Move events are buffered as points in
 * replayState.pendingViews, and replayState.lastTimestamp marks the gesture start. A down, up or
 * cancel event takes that buffer, resets both fields on the calling thread, and hands the rest to
 * the background processor. There, storeTouchSnapshot emits the batched moves before the touch
 * that ended them, and each event takes the next snapshot sequence number.
 */
package session.replay

import android.os.SystemClock
import android.view.MotionEvent
import curtains.OnTouchEventListener
import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class TouchListener(
    private val sessionReplay: SessionReplayInternal,
) : OnTouchEventListener {
    override fun onTouchEvent(motionEvent: MotionEvent) {
        // When recording is off, the event is dropped before any replay state is read or changed.
        if (!sessionReplay.shouldRecord()) {
            return
        }

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Converts the uptime clock to wall-clock time. For example, wall time 1,700,000
                // ms and uptime 200 ms give an offset of 1,699,800, so an eventTime of 150 becomes
                // 1,699,950.
                val offset = System.currentTimeMillis() - SystemClock.uptimeMillis()
                val timestamp = motionEvent.eventTime + offset

                // The buffer and start time are captured and replaced here, before the background
                // task runs, so the next move starts a fresh gesture.
                val pendingTouchMoves = sessionReplay.replayState.pendingViews
                val lastTimestamp = sessionReplay.replayState.lastTimestamp
                sessionReplay.replayState.pendingViews = ArrayList()
                sessionReplay.replayState.lastTimestamp = null

                // Only the action and raw coordinates are copied, so the background task never
                // reads the MotionEvent itself.
                val touchEventSnapshot: TouchPoint? =
                    if (motionEvent.pointerCount >= 1) {
                        TouchPoint(
                            action = motionEvent.actionMasked,
                            x = MotionEventCoords.getRawX(motionEvent),
                            y = MotionEventCoords.getRawY(motionEvent),
                        )
                    } else {
                        null
                    }

                sessionReplay.backgroundProcessor.submit {
                    storeTouchSnapshot(
                        pendingTouchMoves,
                        lastTimestamp,
                        sessionReplay,
                        touchEventSnapshot,
                        timestamp,
                    )
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // in case of no down event, derive the start timestamp from the down time
                if (sessionReplay.replayState.lastTimestamp == null) {
                    val offset = System.currentTimeMillis() - SystemClock.uptimeMillis()
                    // downTime uses the same uptime clock as eventTime, so the same offset yields
                    // the gesture's wall-clock start.
                    val timestamp = motionEvent.downTime + offset
                    sessionReplay.replayState.lastTimestamp = timestamp
                }

                val pendingTouchMove =
                    if (motionEvent.pointerCount >= 1) {
                        // Each point stores its time relative to the down time. For example,
                        // eventTime 1,240 and downTime 1,000 give a timeOffset of 240, measured
                        // from lastTimestamp.
                        TouchPointData(
                            x = MotionEventCoords.getRawX(motionEvent).toInt(),
                            y = MotionEventCoords.getRawY(motionEvent).toInt(),
                            id = ElementNode.idCounter,
                            timeOffset = motionEvent.eventTime - motionEvent.downTime,
                        )
                    } else {
                        null
                    }
                pendingTouchMove?.let { sessionReplay.replayState.pendingViews.add(it) }
            }
        }
    }

    private fun storeTouchSnapshot(
        pendingTouchMoves: List<TouchPointData>,
        lastTimestamp: Long?,
        sessionReplay: SessionReplayInternal,
        touchEventSnapshot: TouchPoint?,
        timestamp: Long,
    ) {
        val events = mutableListOf<RRWebEvent>()
        // A move batch needs both points and a start time, and it is stamped with the gesture
        // start rather than this action's time.
        if (pendingTouchMoves.isNotEmpty() && lastTimestamp != null) {
            events.add(
                MouseInteractionEvent2(
                    TouchMoveData(pendingTouchMoves),
                    timestamp = lastTimestamp,
                    sessionReplay.snapshotSequence.incrementAndGet(),
                ),
            )
        }

        touchEventSnapshot?.let { snapshot ->
            events.add(
                MouseInteractionEvent(
                    TouchEvent(
                        id = ElementNode.idCounter,
                        type =
                            when (snapshot.action) {
                                // Only down, up and cancel reach this code, so the else branch
                                // means cancel.
                                MotionEvent.ACTION_DOWN -> TouchActionType.TouchStart.code
                                MotionEvent.ACTION_UP -> TouchActionType.TouchEnd.code
                                else -> TouchActionType.TouchCancel.code
                            },
                        x = snapshot.x.toInt(),
                        y = snapshot.y.toInt(),
                    ),
                    timestamp = timestamp,
                    sessionReplay.snapshotSequence.incrementAndGet(),
                ),
            )
        }
        // The store call is skipped when neither event was built.
        if (events.isNotEmpty()) {
            sessionReplay.storeEventsForSession(events)
        }
    }
}
