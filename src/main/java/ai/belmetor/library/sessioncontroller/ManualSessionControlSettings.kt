/*
 * Keeps a stored flag for manually controlled sessions. When a JSON settings payload changes that
 * flag, it ends or starts the running session so the session state fits the new mode.
 */
package ai.belmetor.library.sessioncontroller

import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.model.v3Session.SessionEvent
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import org.json.JSONObject

internal object ManualSessionControlSettings : SessionController {
    private const val KEY_PREF_CONTROL_MANUALLY = "ibg_control_session_manually"
    /**
     * Read and written through corePref under KEY_PREF_CONTROL_MANUALLY, with false as the
     * default.
     */
    private var controlSessionManuallyEnabled by corePref(KEY_PREF_CONTROL_MANUALLY, false)

    /**
     * Controller implementation
     */
    override fun isRecording(): Boolean = controlSessionManuallyEnabled

    override fun loadFromJson(json: JSONObject?) {
        // A null payload and a missing key both count as disabled.
        val isEnabled = json?.optBoolean("control_session_manually", false) ?: false
        val isInitialValue = isRecording()
        // The new value is stored before acting, so any check below that reads isRecording()
        // already sees it.
        setEnabled(isEnabled)

        if (isEnabled != isInitialValue) {
            // New value is enabled
            if (!isInitialValue && InstabugCore.getRunningSession() != null) {
                // If the flag was just turned on while a session is running, that session is ended
                // through the manual end path.
                SessionLifecycleManager.endManualSession()
            }
            // New value is disabled
            else if (isInitialValue && InstabugCore.getRunningSession() == null) {
                // If the flag was just turned off while no session is running, a session starts at
                // once and the v3 manager gets a non-manual start event.
                BelmetorSdk.getInstance().startSession()
                SessionV3Manager.onSessionEvent(SessionEvent.StartEvent())
            }
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        controlSessionManuallyEnabled = isEnabled
    }
}
