package ai.belmetor.library

import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider

/**
 * A job that talks to the backend; [start] runs it, [enqueueJob] puts its work on the feature's
 * networking thread, in order.
 */
abstract class InstabugNetworkJob {
    abstract fun start()

    /**
     * A failure of the work is logged and goes no further.
     */
    protected fun enqueueJob(feature: String, job: Runnable) {
        PoolProvider.getNetworkingSingleThreadExecutorService(feature).execute {
            try {
                job.run()
            } catch (e: Exception) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while running $feature network job", e)
            }
        }
    }
}
