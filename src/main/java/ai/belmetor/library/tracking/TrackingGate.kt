package ai.belmetor.library.tracking

import ai.belmetor.library.Belmetor

/**
 * Screen tracking work that only runs while the SDK is enabled.
 */
internal object TrackingGate {
    fun isEnabled(): Boolean = Belmetor.isEnabled()
}
