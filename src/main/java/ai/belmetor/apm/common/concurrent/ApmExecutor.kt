package ai.belmetor.apm.common.concurrent

import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Executor

/**
 * Runs tasks one after another, in submission order, on the shared ordered executor's queue for
 * [tag].
 */
class ApmExecutor(
    private val tag: String,
    private val orderedExecutor: OrderedExecutorService,
) : Executor {
    override fun execute(command: Runnable) {
        orderedExecutor.execute(tag, command)
    }
}
