package ai.belmetor.apm.networkinterception.v2.latencyspans

import ai.belmetor.library.map.Mapper
import ai.belmetor.library.model.TimeCapture
import ai.belmetor.library.networkinterception.okhttp.model.OkHttpEvent

/**
 * Collects request timing markers for a single network call into a fixed 16-slot array
 * from its OkHttp events, stopping at the first event that ends the scan.
 *
 * @return Fixed-size array of size 16 with markers positioned by their fixed index.
 */
internal class TimeCaptureCollector : Mapper<MutableList<OkHttpEvent>, Array<TimeCapture?>> {
    /**
     * Slot 0 holds the earliest start marker and slot 15 holds the terminal marker. Slots 1 to 14
     * hold per-phase markers.
     */
    override fun map(from: MutableList<OkHttpEvent>): Array<TimeCapture?> {
        @Suppress("MagicNumber")
        val times = Array<TimeCapture?>(16) { null }

        // Events are read in list order. Any event after id 17 or id 18 is ignored.
        for (event in from) {
            val shouldContinue = applyEvent(times, event)
            if (!shouldContinue) break
        }

        return times
    }

    /**
     * Applies a single event to the [times] array.
     * Returns false if no more events should be processed,
     * true otherwise to continue processing subsequent events.
     */
    private fun applyEvent(
        times: Array<TimeCapture?>,
        event: OkHttpEvent,
    ): Boolean {
        return when (event.id) {
            0 -> {
                // Slot 0 is written only while it is empty, so it keeps the first of events 0, 2,
                // 7 and 9. The clearing done by setCapture never touches slot 0, because its
                // indices start at 1.
                setStartCapture(times, event.timeCapture)
                setCapture(times, 1, event.timeCapture)
                true
            }

            1 -> {
                setCapture(times, 2, event.timeCapture)
                true
            }

            2 -> {
                setStartCapture(times, event.timeCapture)
                setCapture(times, 3, event.timeCapture)
                true
            }

            3 -> {
                setCapture(times, 4, event.timeCapture)
                true
            }

            4 -> {
                setCapture(times, 5, event.timeCapture)
                true
            }

            5 -> {
                setCapture(times, 6, event.timeCapture)
                true
            }

            6 -> {
                // Events 6, 11 and 16 overwrite slot 15 through setCapture. Event 17 only fills
                // slot 15 when it is empty, so an earlier terminal marker wins over it.
                setCapture(times, 15, event.timeCapture)
                true
            }

            7 -> {
                setStartCapture(times, event.timeCapture)
                setCapture(times, 7, event.timeCapture)
                true
            }

            8 -> {
                setCapture(times, 8, event.timeCapture)
                true
            }

            9 -> {
                setStartCapture(times, event.timeCapture)
                setCapture(times, 9, event.timeCapture)
                true
            }

            10 -> {
                setCapture(times, 10, event.timeCapture)
                true
            }

            11 -> {
                setCapture(times, 15, event.timeCapture)
                true
            }

            12 -> {
                setCapture(times, 11, event.timeCapture)
                true
            }

            13 -> {
                setCapture(times, 12, event.timeCapture)
                true
            }

            14 -> {
                setCapture(times, 13, event.timeCapture)
                true
            }

            15 -> {
                setCapture(times, 14, event.timeCapture)
                true
            }

            16 -> {
                setCapture(times, 15, event.timeCapture)
                true
            }

            17 -> {
                // Event 17 writes slot 15 only if it is still empty, then stops the scan.
                setFinalCapture(times, event.timeCapture)
                false
            }

            18 -> { // stop scanning
                false
            }

            else -> true // ignore other events
        }
    }

    private fun setStartCapture(
        times: Array<TimeCapture?>,
        capture: TimeCapture?,
    ) {
        setIfAbsent(times, 0, capture)
    }

    /**
     * marks the call as finished in the final capture
     */
    private fun setFinalCapture(
        times: Array<TimeCapture?>,
        capture: TimeCapture?,
    ) {
        setIfAbsent(times, 15, capture)
    }

    private fun setIfAbsent(
        times: Array<TimeCapture?>,
        index: Int,
        capture: TimeCapture?,
    ) {
        if (times[index] == null) {
            times[index] = capture
        }
    }

    /**
     * Writes [capture] at [index]; if the slot was already set, it and all later slots are cleared first.
     */
    private fun setCapture(
        times: Array<TimeCapture?>,
        index: Int,
        capture: TimeCapture?,
    ) {
        // A repeated marker restarts everything from its slot onward. For example, if slots 3 to 6
        // are set and event 2 arrives again, slots 3 to 15 are cleared before slot 3 is rewritten.
        // Slots 0 to 2 stay as they were, and any slot 15 marker is lost.
        clearFrom(times, index)
        times[index] = capture
    }

    /**
     * Clears [startIndex] and all later slots (indices [startIndex, 15]) when [startIndex]
     * is already populated.
     */
    private fun clearFrom(
        times: Array<TimeCapture?>,
        startIndex: Int,
    ) {
        if (times[startIndex] == null) return

        val lastIndex = times.lastIndex
        if (startIndex > lastIndex) return

        for (i in startIndex..lastIndex) {
            times[i] = null
        }
    }
}
