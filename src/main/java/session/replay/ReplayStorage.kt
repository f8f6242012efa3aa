package session.replay

/**
 * The recorder's key-value preferences, beside its event files.
 */
internal interface ReplayStorage {
    fun readPreference(key: String): String?

    fun writePreference(
        key: String,
        value: String,
    )
}
