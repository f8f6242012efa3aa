package ai.belmetor.early_crash.threading

import ai.belmetor.library.util.threading.PoolProvider
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Where an early-crash operation runs. [execute] returns the block's result, so a mode backed by
 * an executor waits for the block to finish there.
 */
sealed class EarlyCrashExecutors {
    abstract fun <T> execute(block: () -> T): T

    fun executeVoid(block: () -> Unit) = execute(block)

    /**
     * On the calling thread; used while the process is crashing, when nothing may be deferred.
     */
    object Sync : EarlyCrashExecutors() {
        override fun <T> execute(block: () -> T): T = block()
    }

    /**
     * On [executor], one operation at a time, the caller waiting for it.
     */
    class OnExecutor(private val executor: ExecutorService) : EarlyCrashExecutors() {
        override fun <T> execute(block: () -> T): T = executor.submit(Callable { block() }).get()
    }

    companion object {
        private val cache by lazy {
            OnExecutor(Executors.newSingleThreadExecutor { Thread(it, "early-crashes-cache-exec").apply { isDaemon = true } })
        }

        @JvmStatic
        fun cacheExecutor(): EarlyCrashExecutors = cache

        @JvmStatic
        fun uploadExecutor(): ExecutorService = PoolProvider.getNetworkingSingleThreadExecutorService("early-crashes-upload-exec")
    }
}
