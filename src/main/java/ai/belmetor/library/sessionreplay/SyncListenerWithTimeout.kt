/*
 * Wraps a user-supplied SessionSyncListener so that its decision is awaited on the given executor
 * for at most timeoutSeconds, which is 10 by default. If the callback is disabled in
 * configuration, or the getter returns null, the session counts as ready and true is returned. A
 * timeout or exception in the callback is logged and also yields true.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.model.SessionMetadata
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * This class is responsible for calling the user callback to check if a session should be saved or not.
 * It waits for the callback up to a timeout and if no response is received,
 * it returns true and considers the session ready for syncing.
 */
internal class SyncListenerWithTimeout(
    private val executor: ExecutorService,
    private val configurations: SessionReplayConfigurations,
    private val timeoutSeconds: Long = 10,
    private val userSyncListenerGetter: () -> SessionSyncListener?,
) : SessionSyncListener {
    override fun onSessionReadyToSync(metadata: SessionMetadata): Boolean {
        // The getter is called even when the callback is disabled, and takeIf only discards its
        // result.
        val userSyncListener =
            userSyncListenerGetter().takeIf {
                configurations.isCallbackEnabled
            }
        logIfCallbackDisabled()
        return userSyncListener?.runOnNew(executor) { listener ->
            listener.onSessionReadyToSync(metadata)
        }?.onFailure {
            it.logEvaluationError()
        }?.getOrDefault(
            true,
        ) ?: true
    }

    private fun <T> SessionSyncListener.runOnNew(
        executor: ExecutorService,
        block: (SessionSyncListener) -> T,
    ) = kotlin.runCatching {
        // get blocks the calling thread up to the timeout. On TimeoutException the submitted task
        // is not cancelled and may keep running on the executor.
        executor
            .submit(Callable { block(this) })
            .get(timeoutSeconds, TimeUnit.SECONDS)
    }

    private fun logIfCallbackDisabled() {
        if (!configurations.isCallbackEnabled) {
            "The callback evaluation isn't enabled as it seems to be disabled for your Belmetor company account. Please, contact support to switch it on for you."
                .logVerbose("BELMETOR-SR")
        }
    }

    /**
     * Timeouts are logged at verbose level, and any other failure is logged as an error with its
     * throwable.
     */
    private fun Throwable.logEvaluationError() {
        when (this) {
            is TimeoutException ->
                "the session Replay evaluation callback Timeout"
                    .logVerbose("BELMETOR-SR")

            else ->
                "The session replay evaluation callback crashed during the evaluation. Returning default state true."
                    .logError(this, "BELMETOR-SR")
        }
    }
}
