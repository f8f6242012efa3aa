/*
 * Turns user-step events into screenshots: start subscribes this consumer to the registry, and
 * stop unsubscribes it. Each event is turned into a string. Unless it is "SCROLL" with scrolling
 * triggers off, or the receiver declines type 3, a type-3 capture then goes through the base
 * class. Errors other than interruption are logged and kept in the base error set, which close
 * reports after onStop.
 */
package ai.belmetor.library.sessionreplay.capturing

import ai.belmetor.library.eventregistry.EventRegistry
import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.screenshot.ScreenshotCaptorImpl
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.BelmetorSDKLogger

import androidx.core.util.Consumer

internal class InteractionScreenshotLogCapture(
    receiver: LogReceiver,
    private val configurations: SessionReplayConfigurations,
    private val userStepRegistry: EventRegistry,
    settingsManager: SettingsManager,
    trackingDelegate: BelmetorInternalTrackingDelegate = BelmetorInternalTrackingDelegate.getInstance(),
    screenshotCaptor: ScreenshotCaptor = ScreenshotCaptorImpl,
) : BaseScreenshotLogCapture(
        receiver,
        trackingDelegate,
        screenshotCaptor,
        settingsManager,
    ),
    Consumer<Any> {
    /**
     * Any event object is reduced to its toString, so events must print as action names such as
     * "SCROLL" for the scroll filter to match.
     */
    override fun accept(t: Any) = onUserStep(t.toString())

    fun onUserStep(actionType: String) {
        try {
            // Scroll steps are dropped only when scrolling triggers are disabled, and all other
            // action types continue.
            if (!configurations.isScrollingTrigger && actionType == "SCROLL") return
            // Interaction-triggered captures use capture type 3.
            if (!receiver.shouldReceiveScreenshot(3)) return

            captureScreenshot(3)
        } catch (e: InterruptedException) {
            BelmetorSDKLogger.d("BELMETOR-SR", "InteractionSRScreenshotLogCapture: handle user step was interrupted.")
            // An interruption is logged and rethrown rather than stored, so the calling thread
            // still sees it.
            throw e
        } catch (e: Throwable) {
            errorSet.add(e)
            BelmetorSDKLogger.e(
                "BELMETOR-SR",
                "InteractionSRScreenshotLogCapture: handle user step failed.",
                e,
            )
        }
    }

    override fun onStop() {
        userStepRegistry.unsubscribe(this)
    }

    override fun onStart() {
        userStepRegistry.subscribe(this)
    }
}
