package ai.belmetor.library.screenshot.analytics

/**
 * Gives the screenshot analytics collected so far.
 */
interface ScreenshotsAnalyticsHolder {
    fun getAnalytics(): ScreenshotAnalytics
}
