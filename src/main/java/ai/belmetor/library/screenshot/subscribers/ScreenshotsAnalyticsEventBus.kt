package ai.belmetor.library.screenshot.subscribers

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus
import ai.belmetor.library.screenshot.analytics.AnalyticsEvent

/**
 * The screenshot analytics events, from the capture code to the analytics collectors.
 */
internal object ScreenshotsAnalyticsEventBus : InstabugEventBus<AnalyticsEvent>()
