/*
 * Holds crash configuration flags. One flag lives only in memory, and the rest are persisted
 * through PreferenceDelegateFactory using CrashDependencies entries, together with a persisted
 * ignore list. The getters combine flags: exceptions need the runtime flag and the crash-reporting
 * preference, and non-fatal reporting needs its own preference on top of both.
 */
package ai.belmetor.crash.configurations

import ai.belmetor.commons.preferences.ListPreferenceConverter
import ai.belmetor.commons.preferences.PreferenceDelegateFactory
import ai.belmetor.crash.CrashDependencies
import ai.belmetor.crash.models.IgnoredNonFatal

internal class CrashSettingsStore : CrashConfigurations {
    /**
     * Unlike the delegated flags this one is held in memory, so each new store starts with it set
     * to true.
     */
    var isRuntimeEnabled = true
        private set
    private var isCrashReportingAvailable by PreferenceDelegateFactory(CrashDependencies.crashReportingAvailable)
    private var isCrashMetaDataCallbackEnabled by PreferenceDelegateFactory(CrashDependencies.crashMetaDataCallbackEnabled)
    var isNonFatalReportingAvailable by PreferenceDelegateFactory(CrashDependencies.nonFatalReportingAvailable)
        private set
    private var isMetadataImmediateSyncAvailable by PreferenceDelegateFactory(CrashDependencies.metadataImmediateSyncAvailable)
    private var isExperimentalCrashLimitingEnabled by PreferenceDelegateFactory(CrashDependencies.experimentalCrashLimitingEnabled)
    private var ignoreNonFatalList by PreferenceDelegateFactory<List<*>?>("ignored_non_fatals", ListPreferenceConverter())

    override fun setNonFatalReportingEnabled(isEnabled: Boolean) {
        isNonFatalReportingAvailable = isEnabled
    }

    override fun setReproStepsEnabledSDK(isEnabled: Boolean) {
        isMetadataImmediateSyncAvailable = isEnabled
    }

    /**
     * Shares its preference with the exceptions check, so setReproScreenshotsAvailable(false) also
     * makes isExceptionsEnabled return false.
     */
    override fun isReproScreenshotsAvailable(): Boolean = isCrashReportingAvailable

    override fun setReproScreenshotsAvailable(isEnabled: Boolean) {
        isCrashReportingAvailable = isEnabled
    }

    override fun isExceptionsEnabled(): Boolean = isRuntimeEnabled and isReproScreenshotsAvailable()

    override fun setExceptionsEnabled(isEnabled: Boolean) {
        isRuntimeEnabled = isEnabled
    }

    override fun setANRsEnabled(isEnabled: Boolean) {
        isExperimentalCrashLimitingEnabled = isEnabled
    }

    override fun isANRsEnabled(): Boolean = isExperimentalCrashLimitingEnabled

    override fun isCrashSentCallbackEnabled(): Boolean = isCrashMetaDataCallbackEnabled

    override fun setCrashSentCallbackEnabled(isEnabled: Boolean) {
        isCrashMetaDataCallbackEnabled = isEnabled
    }

    /**
     * For example, runtime true, crash reporting true and non-fatal false gives false; all three
     * flags must be true.
     */
    override fun isNonFatalReportingEnabled(): Boolean = isNonFatalReportingAvailable and isExceptionsEnabled()

    override fun setExcludedList(excludeList: List<*>?) {
        ignoreNonFatalList = excludeList
    }

    override fun isReproStepsEnabledSDK(): Boolean = isMetadataImmediateSyncAvailable

    /**
     * Reads the raw non-fatal preference, so the runtime and crash-reporting switches do not
     * affect this result.
     */
    override fun isReproFeatureEnabled(): Boolean = !getExcludedList().isNullOrEmpty() && isNonFatalReportingAvailable

    override fun getExcludedList(): List<*>? = ignoreNonFatalList

    override fun hasRules(): Boolean = !getIgnoredNonFatals().isNullOrEmpty()

    /**
     * Entries that are not IgnoredNonFatal are dropped, so hasRules can be false while
     * getExcludedList is non-empty.
     */
    override fun getIgnoredNonFatals(): List<IgnoredNonFatal>? = getExcludedList()?.filterIsInstance<IgnoredNonFatal>()
}
