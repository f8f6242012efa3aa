/*
 * Schedules a subclass's capture at a fixed rate. Start and shutdown are synchronized, and the
 * stored future marks the running state, so repeated calls do nothing.
 */
package ai.belmetor.commons.snapshot

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs [capture] on [scheduler] every [getCapturingPeriod] seconds, from start until shutdown.
 */
abstract class AbstractCaptor(private val scheduler: ScheduledExecutorService) : Captor {
    @Volatile
    private var future: ScheduledFuture<*>? = null

    abstract fun getCapturingPeriod(): Long

    abstract fun capture()

    protected open fun onStart() {}

    protected open fun onShutdown() {}

    override val isShutdown: Boolean
        get() = future == null

    @Synchronized
    override fun start() {
        if (future != null) return
        onStart()
        // A zero delay captures at once; at a fixed rate runs never overlap, so a slow capture
        // delays the next one.
        future = scheduler.scheduleAtFixedRate(::capture, 0, getCapturingPeriod(), TimeUnit.SECONDS)
    }

    @Synchronized
    override fun shutdown() {
        val running = future ?: return
        // Interrupts a capture in progress.
        running.cancel(true)
        future = null
        onShutdown()
    }
}
