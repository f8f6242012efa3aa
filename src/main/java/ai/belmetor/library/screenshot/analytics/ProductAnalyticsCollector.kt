/*
 * Wraps another analytics holder and adds counts of product error codes that are recorded when
 * repro-related features switch from on to off. On each configuration-changed event, current
 * feature flags are compared with the previously seen ones. A true-to-false change increments the
 * matching code in productErrors. A reset event clears the counts and sets every previous flag
 * back to true.
 */
package ai.belmetor.library.screenshot.analytics

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider
import java.util.concurrent.atomic.AtomicInteger

class ProductAnalyticsCollector(
    private val analyticsHolder: ScreenshotsAnalyticsHolder,
    private val reproConfigurations: ReproConfigurationsProvider,
) : ScreenshotsAnalyticsHolder, Subscriber<AnalyticsEvent> {

    /**
     * Maps each error code to the number of times its feature was seen turning off; getAnalytics
     * puts these counter objects into the result as they are, without copying them.
     */
    val productErrors = mutableMapOf<String, AtomicInteger>()

    override fun getAnalytics(): ScreenshotAnalytics {
        val analytics = if (reproConfigurations.isReproScreenshotsEnabled) {
            analyticsHolder.getAnalytics()
        } else {
            // empty screenshot analytics while repro screenshots are disabled
            ScreenshotAnalytics()
        }

        return analytics.apply {
            // putAll lets a product code overwrite any entry with the same code from the wrapped
            // holder.
            adjustErrorCodes(productErrors)
        }
    }

    /**
     * All previous flags start as true, so a feature that is already off at the first
     * configuration change counts as one transition.
     */
    private var previousIsFeatureAvailable: Boolean = true
    private var previousReproStepsEnabled: Boolean = true
    private var previousReproScreenshotsEnabled: Boolean = true
    private var previousReproScreenshotsAvailable: Boolean = true

    override fun onNewEvent(event: AnalyticsEvent) {
        when (event) {
            is AnalyticsEvent.ScreenshotEvent.OnConfigurationChanged -> handleConfigurations()
            is AnalyticsEvent.ResetEvent -> {
                productErrors.clear()
                previousIsFeatureAvailable = true
                previousReproStepsEnabled = true
                previousReproScreenshotsEnabled = true
                previousReproScreenshotsAvailable = true
            }
            else -> Unit
        }
    }

    /**
     * An auth id of 1 selects the first code and any other id the second; for example, reproAuthId
     * 2 gives "5852".
     */
    private fun adjustRSADisabledBEErrorCodes(reproAuthId: Int): String = when (reproAuthId) {
        1 -> "5851"
        else -> "5852"
    }

    private fun adjustReproStepsDisabledSDKErrorCodes(reproAuthId: Int): String = when (reproAuthId) {
        1 -> "5881"
        else -> "5882"
    }

    private fun adjustScreenShotDisabledSDKErrorCodes(reproAuthId: Int): String = when (reproAuthId) {
        1 -> "5861"
        else -> "5862"
    }

    /**
     * Counts only a true-to-false change. For example, previous true and current false adds one to
     * errorCode, while false to false adds nothing. Returns the current state so the caller stores
     * it as the new previous one.
     */
    private fun updateFeatureState(currentState: Boolean, previousState: Boolean, errorCode: String): Boolean {
        if (!currentState && previousState) {
            productErrors.getOrPut(errorCode) { AtomicInteger() }.incrementAndGet()
        }
        return currentState
    }

    fun handleConfigurations() {
        previousIsFeatureAvailable = updateFeatureState(
            InstabugCore.isFeatureAvailable("REPRO_STEPS"),
            previousIsFeatureAvailable,
            "587",
        )

        previousReproStepsEnabled = updateFeatureState(
            reproConfigurations.isReproStepsEnabledSDK,
            previousReproStepsEnabled,
            adjustReproStepsDisabledSDKErrorCodes(reproConfigurations.reproProxyAuthId),
        )

        // The screenshot check runs only while repro steps are enabled, and its result is not
        // stored. The next statement records the screenshot flag anyway, so a screenshot
        // switch-off that happens while steps are off is never counted.
        if (previousReproStepsEnabled) {
            updateFeatureState(
                reproConfigurations.isReproScreenShotsEnabledSDK,
                previousReproScreenshotsEnabled,
                adjustScreenShotDisabledSDKErrorCodes(reproConfigurations.reproProxyAuthId),
            )
        }

        previousReproScreenshotsEnabled = reproConfigurations.isReproScreenShotsEnabledSDK

        previousReproScreenshotsAvailable = updateFeatureState(
            reproConfigurations.isReproScreenshotsAvailable,
            previousReproScreenshotsAvailable,
            adjustRSADisabledBEErrorCodes(reproConfigurations.reproProxyAuthId),
        )
    }
}
