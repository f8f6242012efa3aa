package ai.belmetor.library.sessionreplay.model

import org.json.JSONObject

/**
 * One entry of a session replay's logs file: its time, its type ("SCREENSHOT", "NETWORK_LOG",
 * "USER_STEP", "IBG_LOG") and the JSON line written for it.
 */
interface SessionLog {
    val timestamp: Long
    val logType: String
    val srJsonRep: JSONObject?
}
