package ai.belmetor.library.featuresflags.caching

import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag

/**
 * Storage of the feature flags.
 */
internal interface FeatureFlagsCache {
    fun insert(vararg belmetorFeatureFlags: BelmetorFeatureFlag)

    fun deleteByKeys(featureFlagKeys: List<String>)

    fun fetchFlags(limitRatio: Float): List<BelmetorFeatureFlag>

    fun deleteAll()

    fun trimToLimit(limit: Int): Int
}
