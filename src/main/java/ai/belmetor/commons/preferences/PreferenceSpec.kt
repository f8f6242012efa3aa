package ai.belmetor.commons.preferences

/**
 * A preference of the crash reporting file: its key and the value read while it is unset.
 */
data class PreferenceSpec<T>(val key: String, val defaultValue: T)
