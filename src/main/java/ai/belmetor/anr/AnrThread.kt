package ai.belmetor.anr

import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.commons.logging.logVerbose
import ai.belmetor.commons.models.IncidentMetadata
import android.os.Handler
import android.os.Looper

/**
 * The main-thread watchdog: every [intervalMillis] it posts a tick to the main thread; when the tick
 * has not run by the next check, the main thread is blocked and the ANR is built from its stack and
 * reported once. Runs until interrupted.
 */
internal class AnrThread(
    private val listener: AnrListener,
    private val factory: AnrIncident.AnrIncidentFactory,
    private val stateTracker: AnrStateTracker,
    private val intervalMillis: Long = ANR_TIMEOUT_MILLIS,
) : Thread("Belmetor-ANR-watchdog") {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var tick = 0L

    @Volatile
    private var answered = 0L

    private val ticker = Runnable { answered = tick }

    override fun run() {
        try {
            while (!isInterrupted) {
                tick++
                mainHandler.post(ticker)
                sleep(intervalMillis)
                if (answered == tick) {
                    stateTracker.onMainThreadResponsive()
                } else if (!stateTracker.isAnrReported && !isInterrupted) {
                    reportBlockedMainThread()
                }
            }
        } catch (_: InterruptedException) {
            logVerbose("ANR watchdog interrupted")
        } finally {
            listener.detachThread()
        }
    }

    private fun reportBlockedMainThread() {
        // The incident takes the main thread's stack itself.
        factory.createAnr(
            "Application Not Responding for at least $intervalMillis ms.",
            "Main thread state: ${Looper.getMainLooper().thread.state}",
            IncidentMetadata.Factory.create(),
        )?.let {
            stateTracker.onAnrReported()
            listener.reportAnr(it)
        }
    }

    private companion object {
        const val ANR_TIMEOUT_MILLIS = 5000L
    }
}
