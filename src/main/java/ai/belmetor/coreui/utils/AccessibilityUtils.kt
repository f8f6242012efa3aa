package ai.belmetor.coreui.utils

import ai.belmetor.library.Belmetor
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

object AccessibilityUtils {
    /**
     * Looked up on every access, so this is null whenever Belmetor has no application context, and
     * callers then treat TalkBack as off.
     */
    private val accessibilityManager: AccessibilityManager?
        get() = Belmetor.getApplicationContext()?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?

    /**
     * Checks if the TalkBack service is enabled.
     *
     * @return True if TalkBack is enabled, false otherwise.
     */
    @JvmStatic
    val isTalkbackEnabled: Boolean
        get() {
            accessibilityManager?.let { localAccessibilityManager ->
                val enabledServices = localAccessibilityManager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_SPOKEN
                )

                if (enabledServices.isNullOrEmpty()) {
                    return false
                }

                // Only services whose id contains "TalkBackService" count, so other
                // spoken-feedback services still yield false.
                return enabledServices.any { it.id.contains("TalkBackService") }
            }
            return false
        }

    /**
     * Sends a text event to the system, which will be spoken by the speech synthesizer
     * when TalkBack is enabled.
     *
     * @param message The text to be spoken.
     */
    @JvmStatic
    fun sendTextEvent(message: String) {
        if (isTalkbackEnabled) {
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            if (event != null) {
                event.text.add(message)

                // Looked up again here; if it is now null, the announcement is dropped.
                accessibilityManager?.sendAccessibilityEvent(event)
            }
        }
    }
}
