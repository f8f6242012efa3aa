/*
 * Pairs the logs-receiver interface with a factory that wraps a replay store in a session log
 * consumer.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.logscollection.LogsReceiver
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator

internal interface ReplayStoreProvider : LogsReceiver {
    companion object {
        /**
         * Creates a [SessionLogConsumer] backed by the given [store].
         */
        fun create(store: ReplayStore = SessionReplayLocator.replayStore): SessionLogConsumer {
            return SessionLogConsumer(store)
        }
    }
}
