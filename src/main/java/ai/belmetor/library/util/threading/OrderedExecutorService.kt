/*
 * Adds keyed execute and submit to ExecutorService; KeyOrderedExecutor implements them so that
 * tasks sharing a key run in order.
 */
package ai.belmetor.library.util.threading

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

interface OrderedExecutorService : ExecutorService {
    fun execute(
        key: String,
        runnable: Runnable,
    )

    fun <V> submit(
        key: String,
        callable: Callable<V>,
    ): Future<V>
}
