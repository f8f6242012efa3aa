package ai.belmetor.library.util.threading

/**
 * An executor that, when enqueuing a new runnable while its worker thread is in the TIMED_WAITING
 * thread state, clears the pending queue and interrupts that thread before enqueuing the new runnable.
 */
class InterruptingExecutor(identifier: String) : QueuedExecutor(identifier) {
    private var workerThread: Thread? = null
    private fun wrapWithTracking(runnable: Runnable?): Runnable {
        return Runnable { runTracked(this, runnable) }
    }

    @Synchronized
    override fun execute(runnable: Runnable?) {
        // A worker in a timed wait (a sleep, for example) has its pending queue dropped and is
        // interrupted, so the new runnable does not wait behind it.
        if (workerThread?.state == Thread.State.TIMED_WAITING) {
            queue.clear()
            workerThread?.interrupt()
        }
        super.execute(wrapWithTracking(runnable))
    }

    companion object {
        private fun runTracked(
            executor: InterruptingExecutor,
            runnable: Runnable?
        ) {
            // workerThread refers to a thread only while a wrapped runnable is running on it.
            synchronized(executor) { executor.workerThread = Thread.currentThread() }
            try {
                runnable?.run()
            } finally {
                synchronized(executor) { executor.workerThread = null }
            }
        }
    }
}
