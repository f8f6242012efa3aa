/*
 * Forwards request-start and log-created callbacks to NetworkLogRepository, running each on the
 * given executor instead of the calling thread. Start registers a pending log and creation
 * completes it.
 */
package ai.belmetor.apm.networkinterception.v2

import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import java.util.concurrent.Executor

internal class AsyncNetworkLogReceiver(
    private val executor: Executor,
    private val repository: NetworkLogRepository,
) : NetworkLogReceiver {
    override fun onNetworkRequestStarted(reference: Any) {
        executor.execute { repository.registerPendingLog(reference) }
    }

    override fun onNetworkLogCreated(
        reference: Any,
        model: NetworkLogModel,
    ) {
        // If this runs before the start task for the same reference, the repository finds no
        // pending log and does nothing.
        executor.execute { repository.completePendingLog(reference, model) }
    }
}
