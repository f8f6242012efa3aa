/*
 * Takes untyped values and appends only SessionLog instances to the given store. Any other value,
 * including null, is silently ignored.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.model.SessionLog

internal class SessionLogConsumer(
    private val store: ReplayStore,
) : ReplayStoreProvider {
    override operator fun invoke(log: Any?) {
        if (log is SessionLog) appendLog(log)
    }

    private fun appendLog(log: SessionLog) {
        store.append(log)
    }
}
