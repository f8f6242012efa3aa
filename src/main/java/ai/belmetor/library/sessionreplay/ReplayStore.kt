package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.model.SessionLog

/**
 * Takes the session replay logs that the logs collection hands out.
 */
fun interface ReplayStore {
    fun append(log: SessionLog)
}
