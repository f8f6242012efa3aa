/*
 * Holds the SDK's shared coroutine scopes for main, IO and CPU work, plus a single scope from
 * ScopeFactory. They are bound to one SupervisorJob and share one SdkExceptionHandler, so a
 * failing child does not cancel its siblings and its exception goes to the shared handler.
 */
package app.events2

import app.state.ScopeFactory
import app.state.SdkExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

internal object CoroutineScopes {
    private var job = SupervisorJob()
    private val handler = SdkExceptionHandler()

    @JvmField
    val mainScope =
        CoroutineScope(
            Dispatchers.Main + rebirthIfCancelledOf(job) + handler
        )

    val ioScope =
        CoroutineScope(
            Dispatchers.IO + rebirthIfCancelledOf(job) + handler
        )

    val cpuScope =
        CoroutineScope(
            Dispatchers.Default + rebirthIfCancelledOf(job) + handler
        )

    /**
     * The key that scopes app-level ids to the merchant: the running configuration's site id.
     */
    val appKey: String
        get() = SdkClient.INSTANCE.config?.siteId.orEmpty()

    val singleScope: CoroutineScope =
        ScopeFactory.create(
            name = "ftr_sdk_single_scope",
            job = rebirthIfCancelledOf(job)
        )

    /**
     * Returns the given job, or, when that job is cancelled, creates a fresh SupervisorJob and
     * stores it in job so later scopes share it. Each scope calls this once, when the object is
     * initialized, so an already built scope keeps the job it got.
     */
    private fun rebirthIfCancelledOf(job: Job): Job {
        return if (job.isCancelled) SupervisorJob().also {
            CoroutineScopes.job = it
        } else {
            job
        }
    }
}
