/*
 * Classifies each rendered frame from its FrameMetrics by comparing the summed stage durations
 * with a per-frame deadline, giving slow and frozen flags. The deadline comes from the window
 * refresh rate plus a configured tolerance. calculateFrame runs computeTimestamps,
 * computeFrameDuration and evaluateFrame in turn, then converts the chosen frame start into
 * wall-clock microseconds. Frame starts are kept in order through lastEndTime, which is updated
 * under the instance lock so callbacks on different threads see consistent values. The constructor
 * posts the Choreographer lookup to the main thread and reflects a private Choreographer field;
 * getLastFrameTimeNanos reads both.
 */
package ai.belmetor.apm.screenrendering.calculator

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.logger.APMLogger
import ai.belmetor.apm.screenrendering.models.CalculatedFrame
import ai.belmetor.apm.screenrendering.models.FrameTiming
import ai.belmetor.apm.screenrendering.utils.WindowRefreshRates
import ai.belmetor.library.util.threading.PoolProvider
import android.view.Choreographer
import android.view.FrameMetrics
import android.view.Window
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal class FrameCalculator(
    private val configurationProvider: ApmConfigurationProvider,
) {
    // Assigned on the main thread
    @Volatile
    private var choreographer: Choreographer? = null

    // Reflected Choreographer field holding the last frame timestamp
    private var frameTimeField: Field? = null

    /**
     * Estimated end of the previous frame in System.nanoTime nanoseconds, which is its start plus
     * its summed duration. It is 0 before the first frame, so a positive vsync start is not
     * clamped then.
     */
    private var lastEndTime: Long = 0

    /**
     * Start chosen for the most recent frame, written together with lastEndTime under the same
     * lock.
     */
    private var lastDuration: Long = 0

    private val oneSecondMicros = TimeUnit.SECONDS.toMicros(1)

    init {
        // Choreographer.getInstance is per-thread and needs a Looper, so it is fetched on the main
        // thread. choreographer stays null until that task runs.
        PoolProvider.postMainThreadTask { initChoreographer() }

        try {
            // If the field is missing, the exception is logged and frameTimeField stays null, so
            // getLastFrameTimeNanos returns -1.
            val field = Choreographer::class.java.getDeclaredField("mLastFrameTimeNanos")
            field.isAccessible = true
            frameTimeField = field
        } catch (e: NoSuchFieldException) {
            APMLogger.logSDKError("Unable to get the frame timestamp from the choreographer", e)
        }
    }

    private fun initChoreographer() {
        choreographer = Choreographer.getInstance()
    }

    /**
     * Computes the timing and the late/slow state of a rendered frame.
     */
    internal fun calculateFrame(
        window: Window,
        frameMetrics: FrameMetrics,
    ): CalculatedFrame {
        // Taken before any work so that the fallback start is measured from when the callback
        // began.
        val frameCallbackTimestamp = System.nanoTime()

        // As unpacked here, endTime is the deadline in microseconds, frameTime is the summed
        // duration in nanoseconds and rate is the same duration in microseconds.
        val timestamps = computeTimestamps(window, frameMetrics)
        val endTime = timestamps.first
        val frameTime = timestamps.second
        val rate = timestamps.third

        val frameDurationMicros = computeFrameDuration(frameMetrics, frameCallbackTimestamp, frameTime)

        val (lateArrived, frozen) = evaluateFrame(rate, endTime)

        val frameTiming =
            FrameTiming(
                startTime = toWallClockMicros(frameDurationMicros),
                duration = rate,
            )

        return CalculatedFrame(
            jankFrame = frameTiming,
            isSlow = lateArrived,
            isFrozen = frozen,
        )
    }

    private fun computeTimestamps(
        window: Window,
        frameMetrics: FrameMetrics,
    ): Triple<Long, Long, Long> {
        val refreshRate = WindowRefreshRates.getRefreshRate(window)
        // Per-frame budget in microseconds. At 60 Hz, 1,000,000 / 60 = 16,666.67, which is
        // truncated to 16,666 before the configured tolerance is added.
        val endTime = (oneSecondMicros / refreshRate).toLong() + configurationProvider.frameDelayToleranceMicros()
        val rate = getTotalFrameDuration(frameMetrics)
        val frameTime = TimeUnit.NANOSECONDS.toMicros(rate)

        // The order is deadline, then nanoseconds, then microseconds, and calculateFrame relies on
        // these positions.
        return Triple(endTime, rate, frameTime)
    }

    private fun evaluateFrame(
        rate: Long,
        endTime: Long,
    ): Pair<Boolean, Boolean> {
        val lateArrived = isLateFrame(rate, endTime)
        // A frame counts as frozen only if it is also late. For example, a 750,000 µs frame is
        // both late and frozen, while a 20,000 µs frame can be late but never frozen.
        val frozen = lateArrived && isFrozenFrame(rate)
        return Pair(lateArrived, frozen)
    }

    private fun computeFrameDuration(
        frameMetrics: FrameMetrics,
        frameCallbackTimestamp: Long,
        frameTime: Long,
    ): Long {
        // Intended vsync time in nanoseconds. When it is negative, the start is estimated as
        // callback time minus the summed duration, e.g. 5,000,000,000 − 20,000,000 =
        // 4,980,000,000.
        var frameDuration = frameMetrics.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP)
        if (frameDuration < 0) {
            val frameDurationFallback = frameCallbackTimestamp - frameTime
            frameDuration = frameDurationFallback
        }

        var result: Long
        // A frame never starts before the previous frame's estimated end. If the last frame
        // started at 1,000,000,000 ns and took 20,000,000 ns, lastEndTime is 1,020,000,000, so a
        // vsync of 1,016,000,000 yields 1,020,000,000.
        synchronized(this) {
            result = max(frameDuration, lastEndTime)
            lastDuration = result
            lastEndTime = frameTime + lastDuration
        }

        return result
    }

    /**
     * The threshold is in microseconds: 700,000 µs is 700 ms.
     */
    private fun isFrozenFrame(durationMicros: Long): Boolean = durationMicros >= 700000L

    /**
     * The comparison is strict, so a frame that lands exactly on the deadline is not late.
     */
    private fun isLateFrame(
        frameDuration: Long,
        frameDeadline: Long,
    ) = frameDuration > frameDeadline

    /**
     * Returns the time the previous frame started to be rendered
     * returns -1 if not found
     */
    private fun getLastFrameTimeNanos(): Long {
        // Returns -1 in four cases: the main-thread task has not yet set choreographer, the field
        // is missing, access is denied, or the value is not a Long.
        return if (choreographer != null && frameTimeField != null) {
            try {
                (frameTimeField?.get(choreographer) as? Long) ?: -1
            } catch (e: IllegalAccessException) {
                -1
            }
        } else {
            -1
        }
    }

    private fun toWallClockMicros(timeAsNanos: Long): Long {
        // represent timeAsNanos as wall-clock microseconds
        val millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timeAsNanos)
        return TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis() - millis)
    }

    /**
     * Sum of the frame metrics durations from the unknown delay up to the sync stage.
     */
    private fun getTotalFrameDuration(frameMetrics: FrameMetrics): Long {
        // Result is in nanoseconds and stops at the sync stage, so later stages such as command
        // issue and swap buffers are not counted.
        return frameMetrics.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION) +
            frameMetrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION) +
            frameMetrics.getMetric(FrameMetrics.ANIMATION_DURATION) +
            frameMetrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION) +
            frameMetrics.getMetric(FrameMetrics.DRAW_DURATION) +
            frameMetrics.getMetric(FrameMetrics.SYNC_DURATION)
    }
}
