package ai.belmetor.apm.screenrendering.manager

import ai.belmetor.apm.configuration.cp.RefreshRateCallback
import android.view.Window

/**
 * The screen rendering feature: follows the configuration, and stores the renderings in progress.
 */
internal interface ScreenRenderingFeature {
    /** Starts or stops the feature as the configuration says. */
    fun syncFeatureAsync()

    /** Starts the feature if the configuration allows it. */
    fun startFeatureAsync()

    fun startFeature()

    /** Ends and stores the renderings in progress. */
    fun cacheRenderingsAsync()

    fun provideRefreshRate(window: Window, callback: RefreshRateCallback)
}
