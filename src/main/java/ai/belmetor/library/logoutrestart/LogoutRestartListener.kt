package ai.belmetor.library.logoutrestart

import org.json.JSONObject

/**
 * Whether a logout restarts the session, as the backend configures it.
 */
internal interface LogoutRestartListener {
    var isEnabled: Boolean

    fun parse(json: JSONObject?)
}
