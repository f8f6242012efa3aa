/*
 * Wraps another ScreenCaptor and forwards duplicateCurrentParent only when the manual-steps toggle
 * is enabled and the cool-down throttle reports that its period has passed. When either check
 * fails, it writes a debug log saying which check failed.
 */
package ai.belmetor.library.visualusersteps.manual

import ai.belmetor.library.util.CoolDownThrottle
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.visualusersteps.ScreenCaptor
import ai.belmetor.library.visualusersteps.manual.configuration.VisualUserStepsToggle

/**
 * Decorator for the original screen captor that only captures when manual screenshots
 * are enabled and the cool-down period has passed.
 */
internal class ThrottledManualCaptor(
    private val originalCaptor: ScreenCaptor,
    private val configuration: VisualUserStepsToggle,
    private val throttle: CoolDownThrottle
) : ScreenCaptor {

    override fun duplicateCurrentParent() {
        // The toggle is checked first, so the throttle is consulted only while the feature is
        // enabled. Each failed check logs its own message instead of capturing.
        originalCaptor.takeIf {
            configuration.enabled
        }?.let { captor ->
            throttle.takeIf {
                it.validateCoolDownPeriodHasPassed()
            }?.let {
                captor.duplicateCurrentParent()
            } ?: logMessage("Manual Screenshot wasn't captured as the API can’t be called multiple times within 1 sec interval.")
        } ?: logMessage("Manual Screenshot wasn't captured as the feature seems to be disabled for your Belmetor company account." +
            " Please contact support for more information.")
    }

    private fun logMessage(message: String) = BelmetorSDKLogger.d("BELMETOR-Core", message)
}
