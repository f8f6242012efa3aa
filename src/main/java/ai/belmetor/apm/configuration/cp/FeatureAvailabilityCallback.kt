package ai.belmetor.apm.configuration.cp

/**
 * Receives whether a feature is available to the cross-platform SDK.
 */
fun interface FeatureAvailabilityCallback {
    fun invoke(isFeatureAvailable: Boolean)
}
