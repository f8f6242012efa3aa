/*
 * Accumulates screenshot capture counts, dropped counts and error codes from analytics events, and
 * hands out copies of them. onNewEvent updates one ScreenshotAnalytics instance, and a reset event
 * replaces it with a fresh one.
 */
package ai.belmetor.library.screenshot.analytics

import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import ai.belmetor.library.util.BelmetorSDKLogger

@Suppress("NewApi")
class CommonAnalyticsCollector : ScreenshotsAnalyticsHolder, Subscriber<AnalyticsEvent> {
    private var screenshotAnalytics = ScreenshotAnalytics()

    /**
     * Returns a deep copy, so a caller that changes the result, for example through
     * adjustErrorCodes, leaves the live counters unchanged.
     */
    override fun getAnalytics(): ScreenshotAnalytics = screenshotAnalytics.copy()

    override fun onNewEvent(event: AnalyticsEvent) {
        when (event) {
            is AnalyticsEvent.ScreenshotEvent.ScreenshotCapturedEvent -> screenshotAnalytics.onScreenShotSuccessfullyCaptured()
            is AnalyticsEvent.ScreenshotEvent.ScreenshotDroppedEvent -> screenshotAnalytics.onScreenShotDropped()
            is AnalyticsEvent.ScreenshotCaptureErrorEvent -> screenshotAnalytics.onScreenshotCaptureError(event)
            is AnalyticsEvent.ResetEvent -> {
                screenshotAnalytics = ScreenshotAnalytics()
            }

            else -> {
                BelmetorSDKLogger.v("BELMETOR-Core", "CommonAnalyticsCollector tracks all relevant events")
            }
        }
    }
}
