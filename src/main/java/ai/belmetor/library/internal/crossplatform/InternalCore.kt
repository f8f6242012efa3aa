/*
 * Entry point for cross-platform layers: it forwards feature queries, the state listener and the
 * network log limit to FeaturesStateManager, and stores the screenshot captor and the
 * features-updated listener in CoreServiceLocator.
 */
package ai.belmetor.library.internal.crossplatform

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.screenshot.ScreenshotCaptor

object InternalCore {
    /**
     * The answer arrives later through the callback; the Boolean overload below answers on the
     * calling thread.
     */
    fun _isFeatureEnabled(
        feature: Int,
        callback: FeatureStateCallback,
    ) {
        FeaturesStateManager.getFeatureStateAsync(feature, callback)
    }

    fun _isFeatureEnabled(feature: Int): Boolean = FeaturesStateManager.isFeatureEnabled(feature)

    fun _setFeaturesStateListener(listener: FeaturesStateListener?) {
        FeaturesStateManager.setFeaturesStateListener(listener)
    }

    fun _setOnFeaturesUpdatedListener(listener: OnFeaturesUpdatedListener?) {
        CoreServiceLocator.onFeaturesUpdatedHandler.setListener(listener)
    }

    fun _setScreenshotCaptor(captor: ScreenshotCaptor) {
        CoreServiceLocator.screenshotCaptor = captor
    }

    fun get_networkLogCharLimit(): Int = FeaturesStateManager.getNetworkLogCharLimit()
}
