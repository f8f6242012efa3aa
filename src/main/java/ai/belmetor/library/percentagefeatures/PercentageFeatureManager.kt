package ai.belmetor.library.percentagefeatures

import ai.belmetor.library.internal.sharedpreferences.corePercentagePref
import ai.belmetor.library.settings.SettingsPreferences

/**
 * Rolls features out to a share of devices: keeps each feature's share from the backend with this
 * device's draw, and switches the feature on or off to match.
 */
internal object PercentageFeatureManager {
    @JvmStatic
    fun setPercentage(featureKey: String, percentage: Double) {
        var feature: PercentageFeature? by corePercentagePref("${featureKey}_PERCENTAGE")
        val updated = (feature ?: PercentageFeature()).also { it.resolvePercentages(percentage) }
        feature = updated
        SettingsPreferences.getInstance()?.setFeatureEnabled(featureKey, updated.isEnabled())
    }
}
