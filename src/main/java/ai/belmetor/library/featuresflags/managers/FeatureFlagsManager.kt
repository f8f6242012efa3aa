package ai.belmetor.library.featuresflags.managers

import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag

/**
 * The host app's feature flags: added, removed and cleared within the backend's mode and limits.
 */
internal interface FeatureFlagsManager {
    fun addFlags(vararg belmetorFeatureFlags: BelmetorFeatureFlag)

    fun addFlagKeys(vararg featuresFlags: String)

    fun trimStore()

    fun clearAll()

    /**
     * @param time the share of the store limit to read (1f reads up to the whole limit)
     */
    fun getFlags(time: Float): List<BelmetorFeatureFlag>?
}
