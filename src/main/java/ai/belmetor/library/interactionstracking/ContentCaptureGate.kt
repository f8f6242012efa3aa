/*
 * Decides whether view text may be captured. Capture is off when the settings flag disables it, or
 * when the given view or node is private or should be masked.
 */
package ai.belmetor.library.interactionstracking

import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.visualusersteps.VisualUserStepsHelper
import android.view.View

internal object ContentCaptureGate {

    fun isContentCaptureDisabledFor(view: View): Boolean =
        isContentCaptureDisabled() || VisualUserStepsHelper.isPrivateView(view)

    fun isContentCaptureDisabledFor(node: IBGUINode): Boolean =
        isContentCaptureDisabled() || node.isPrivateOrShouldMaskSelf()

    /**
     * This is the global switch, and both overloads above check it first.
     */
    fun isContentCaptureDisabled(): Boolean = !SettingsManager.getInstance().isViewsContentCaptureEnabled
}
