package ai.belmetor.apm.configuration

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty

/**
 * Creates preference-backed properties for the APM configuration.
 */
internal interface PreferencePropertyFactory {
    fun <T> createProperty(key: String, defaultValue: T): PreferencesProperty<T>
}
