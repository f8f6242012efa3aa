/*
 * Persists a logout-restart flag in a core preference, set from JSON settings on each parse.
 */
package ai.belmetor.library.logoutrestart

import ai.belmetor.library.internal.sharedpreferences.corePref

import org.json.JSONObject

internal object LogoutRestartSetting : LogoutRestartListener {

    override var isEnabled: Boolean by corePref("lcq_logout_restart_session", false)

    override fun parse(json: JSONObject?) {
        // Null JSON or a missing key yields false.
        isEnabled = json?.optBoolean("logout_restart_session", false) ?: false
    }
}
