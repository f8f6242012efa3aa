/*
 * Holds the crash module's preference keys and defaults, plus one stored value that is read and
 * written through the preferences delegate.
 */
package ai.belmetor.crash

import ai.belmetor.commons.preferences.PreferenceDelegateFactory
import ai.belmetor.commons.preferences.PreferenceSpec

/**
 * The crash module's stored preferences.
 */
internal object CrashDependencies {
    /**
     * These are only keys and defaults; reading one needs a PreferenceDelegateFactory built from
     * it.
     */
    val crashReportingAvailable = PreferenceSpec("CRASH_REPORTING_AVAILABILITY", true)
    val crashMetaDataCallbackEnabled = PreferenceSpec("CRASH_METADATA_CALLBACK_ENABLED", false)
    val nonFatalReportingAvailable = PreferenceSpec("NON_FATAL_REPORTING_AVAILABILITY", true)
    val metadataImmediateSyncAvailable = PreferenceSpec("METADATA_IMMEDIATE_SYNC_AVAILABILITY", true)
    val experimentalCrashLimitingEnabled = PreferenceSpec("EXPERIMENTAL_CRASH_LIMITING_ENABLED", true)

    /**
     * Returns the object itself, for Java callers.
     */
    @JvmStatic
    val instance: CrashDependencies
        get() = this

    private val lastMigrationTime = StoredValue(PreferenceSpec("LAST_MIGRATION_TIME", 0L))

    /**
     * When ANRs were last migrated from the exit records, in epoch millis; 0 before the first run.
     */
    fun getLastMigrationTime(): StoredValue<Long> = lastMigrationTime

    /**
     * Reads and writes one preference through a PreferenceDelegateFactory built from its spec; an
     * unset value reads as the spec's default.
     */
    class StoredValue<T>(spec: PreferenceSpec<T>) {
        private var stored: T by PreferenceDelegateFactory(spec)

        fun getValue(): T = stored

        fun setValue(newValue: T) {
            stored = newValue
        }
    }
}
