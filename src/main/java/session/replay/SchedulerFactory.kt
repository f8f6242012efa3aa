package session.replay

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object SchedulerFactory : Function0<ScheduledExecutorService> {
    /**
     * Every call returns a new single-threaded executor, so its tasks run one at a time.
     */
    override fun invoke(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}
