package ai.belmetor.library.internal.sharedpreferences

/**
 * Makes preference-backed properties in one preferences file.
 */
internal interface PreferencesPropertyFactory {
    fun <T> create(key: String, defaultValue: T): PreferencesProperty<T>
}
