/*
 * Persists a PercentageFeature as JSON in SharedPreferences; reading rebuilds a fresh instance via
 * fromJson, or returns the default when the key is missing.
 */
package ai.belmetor.library.percentagefeatures

import ai.belmetor.library.internal.sharedpreferences.ReadWriteStrategyPreferenceProperty

import android.content.SharedPreferences

internal class PercentageFeaturePreferenceStrategy :
    ReadWriteStrategyPreferenceProperty.ReadWriteStrategy<PercentageFeature?> {
    override fun SharedPreferences.get(
        key: String,
        default: PercentageFeature?,
    ): PercentageFeature? =
        getString(key, null)?.let { jsonString ->
            PercentageFeature().also { it.fromJson(jsonString) }
        } ?: default

    override fun SharedPreferences.Editor.put(
        key: String,
        value: PercentageFeature?,
    ): SharedPreferences.Editor {
        // A null value is written as null, which SharedPreferences treats as removing the key;
        // nothing is saved until the caller applies the returned editor.
        putString(key, value?.toJson())
        return this
    }
}
