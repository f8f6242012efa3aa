package ai.belmetor.library

import ai.belmetor.library.settings.SettingsPreferences

/**
 * The state of each of the SDK's features, by name: a feature is enabled unless it was disabled.
 */
class FeatureStateManager private constructor() {

    fun getFeatureState(featureName: String): Feature.State =
        if (SettingsPreferences.getInstance()?.isFeatureEnabled(featureName, true) != false) {
            Feature.State.ENABLED
        } else {
            Feature.State.DISABLED
        }

    companion object {
        private val manager by lazy { FeatureStateManager() }

        @JvmStatic
        fun getInstance(): FeatureStateManager = manager
    }
}
