/*
 * Answers feature-state queries by reading the network interception configuration fresh on every
 * call, either synchronously or on an IO task. Each notifyChanged call builds a new
 * CoreFeaturesState from that configuration plus the session replay network log limit, and passes
 * it to the single registered listener, if there is one.
 */
package ai.belmetor.library.internal.crossplatform

import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import ai.belmetor.library.util.threading.PoolProvider

internal object FeaturesStateManager : CrossPlatformCallback {
    /**
     * Volatile so that a listener set on one thread is seen by notifyChanged on another; setting
     * null stops notifications.
     */
    @Volatile
    private var stateListener: FeaturesStateListener? = null

    fun getFeatureStateAsync(
        feature: Int,
        callback: FeatureStateCallback,
    ) {
        // The callback runs on an IO pool thread, not on the caller's thread.
        PoolProvider.postIOTask { callback.invoke(checkFeatureEnabled(feature)) }
    }

    fun isFeatureEnabled(feature: Int): Boolean = checkFeatureEnabled(feature)

    fun setFeaturesStateListener(listener: FeaturesStateListener?) {
        stateListener = listener
    }

    private fun getCoreFeaturesState(): CoreFeaturesState {
        val config = NetworkInterceptionModule.getConfigurationProvider()
        return CoreFeaturesState(
            isW3CExternalTraceIdEnabled = config.isW3CNetworkExternalTraceIdEnabled(),
            isAttachingGeneratedHeaderEnabled = config.isAttachingGeneratedW3CExternalTraceIdEnabled(),
            isAttachingCapturedHeaderEnabled = config.isAttachingCapturedW3CExternalTraceIdEnabled(),
            networkLogCharLimit = getNetworkLogCharLimit(),
        )
    }

    override fun notifyChanged() {
        stateListener?.invoke(getCoreFeaturesState())
    }

    /**
     * Codes 1, 2 and 3 map to the three trace-id switches; any other code, such as 0 or 4, reads
     * as disabled.
     */
    private fun checkFeatureEnabled(feature: Int): Boolean {
        val config = NetworkInterceptionModule.getConfigurationProvider()
        return when (feature) {
            1 -> config.isW3CNetworkExternalTraceIdEnabled()
            2 -> config.isAttachingGeneratedW3CExternalTraceIdEnabled()
            3 -> config.isAttachingCapturedW3CExternalTraceIdEnabled()
            else -> false
        }
    }

    fun getNetworkLogCharLimit(): Int =
        SessionReplayLocator
            .configurations
            .getNetworkLogLimit()
}
