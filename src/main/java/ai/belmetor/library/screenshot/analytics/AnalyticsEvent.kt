/*
 * Defines the events sent to screenshot analytics collectors: screenshot events, a reset, and a
 * capture error that carries a code, an optional throwable and a flag saying whether to report it.
 */
package ai.belmetor.library.screenshot.analytics

sealed class AnalyticsEvent {

    sealed class ScreenshotEvent : AnalyticsEvent() {
        object ScreenshotCapturedEvent : ScreenshotEvent()

        object OnConfigurationChanged : ScreenshotEvent()

        object ScreenshotDroppedEvent : ScreenshotEvent()
    }

    // Used to reset the collectors' state
    object ResetEvent : AnalyticsEvent()

    class ScreenshotCaptureErrorEvent(
        val errorCode: String,
        val throwable: Throwable?,
        val isReportable: Boolean
    ) : AnalyticsEvent()
}
