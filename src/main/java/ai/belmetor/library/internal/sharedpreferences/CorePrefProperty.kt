/*
 * Builds preference-backed property delegates that all read and write the core preferences file.
 * Plain values go through the built-in type dispatch. Percentage features, and the factory case of
 * a null default, go through a read/write strategy. Every delegate gets its SharedPreferences from
 * one lazily resolved instance, which is null while no application context is available.
 */
package ai.belmetor.library.internal.sharedpreferences

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.internal.sharedpreferences.ReadWriteStrategyPreferenceProperty.ReadWriteStrategy
import ai.belmetor.library.percentagefeatures.PercentageFeature
import ai.belmetor.library.percentagefeatures.PercentageFeaturePreferenceStrategy
import ai.belmetor.library.util.nullRetryLazy
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

const val IBG_CORE_PREF_FILE = "instabug"

internal fun <T> corePref(
    key: String,
    defaultValue: T,
): ReadWriteProperty<Any?, T> = object :
        PreferencesProperty<T>(
            key,
            defaultValue,
        ) {
        // Resolved on each access, so the delegate itself holds no preferences reference.
        override fun getPref(): SharedPreferences? = getCorePreferences()
    }

internal fun <T> corePref(keyValue: Pair<String, T>) = corePref(
    keyValue.first,
    keyValue.second,
)

internal fun corePercentagePref(
    key: String,
    defaultValue: PercentageFeature = PercentageFeature(),
): ReadWriteProperty<Any?, PercentageFeature?> = coreReadWriteStrategyPreferencesProperty(
    key,
    defaultValue,
    PercentageFeaturePreferenceStrategy(),
)

internal fun corePrefFactory() = object : PreferencesPropertyFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(key: String, defaultValue: T): PreferencesProperty<T> {
        // A null default cannot be told apart by type, so it is routed to the percentage strategy.
        // For example, create("k", 5) uses the default strategy, while create("k", null) gets a
        // PercentageFeature property.
        return when (defaultValue) {
            is PercentageFeature, null -> coreReadWriteStrategyPreferencesProperty(
                key,
                defaultValue as PercentageFeature?,
                PercentageFeaturePreferenceStrategy(),
            ) as PreferencesProperty<T>

            else -> coreReadWriteStrategyPreferencesProperty(
                key,
                defaultValue,
            )
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun <T> coreReadWriteStrategyPreferencesProperty(
    key: String,
    defaultValue: T,
    strategy: ReadWriteStrategy<T> = DefaultReadWriteStrategy() as ReadWriteStrategy<T>,
): PreferencesProperty<T> = object : ReadWriteStrategyPreferenceProperty<T>(key, defaultValue, strategy) {
    override fun getPref(): SharedPreferences? = getCorePreferences()
}

/**
 * Renamed because the property's JVM getter would otherwise be getCorePreferences and clash with
 * the function below.
 */
@get:JvmName("corePreferencesOrNull")
private val corePreferences: SharedPreferences? by nullRetryLazy {
    // Yields null when no application context is set, so callers must handle missing preferences.
    Belmetor.getApplicationContext()?.let {
        CoreServiceLocator.getInstabugSharedPreferences(it, IBG_CORE_PREF_FILE)
    }
}

internal fun getCorePreferences(): SharedPreferences? = corePreferences
