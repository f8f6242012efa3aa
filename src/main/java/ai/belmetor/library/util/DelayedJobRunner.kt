/*
 * Runs a job on the scheduler after a delay with only the most recent posted value. post stores
 * the value and schedules a run only when none is pending. Each run reads the current value and
 * then schedules itself again if a newer value was posted meanwhile. While a run is pending, the
 * job passed to a later post is not used.
 */
package ai.belmetor.library.util

import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * This executes one (different) job at a time. The [Job] it executes is run in a background thread.
 */
class DelayedJobRunner(private val scheduler: ScheduledExecutorService) : JobRunner {

    private var pendingFuture: Future<*>? = null
    private val pendingValue = AtomicReference<Any?>()

    @Synchronized
    override fun post(job: Job<Any>, value: Any?, delay: Long) {
        pendingValue.set(value)
        val future = pendingFuture
        if (future == null || future.isDone) {
            this.schedule(job, delay)
        }
    }

    private fun schedule(job: Job<Any>, delayMs: Long) {
        val runnable = Runnable {
            val value = pendingValue.get()
            value?.let { job(it) }
            synchronized(this) {
                pendingFuture = null
                // The identity check tells whether post replaced the value while the job ran; if
                // so, the job runs again after the same delay.
                if (pendingValue.get() !== value) this.schedule(job, delayMs)
            }
        }
        pendingFuture = scheduler.schedule(runnable, delayMs, TimeUnit.MILLISECONDS)
    }
}
