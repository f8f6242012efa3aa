package ai.belmetor.anr.configuration

import ai.belmetor.commons.preferences.PreferenceDelegateFactory
import ai.belmetor.commons.preferences.PreferenceSpec
import ai.belmetor.crash.utils.CrashReportingUtility
import ai.belmetor.library.core.InstabugCore

/**
 * The ANR settings, kept in the crash preferences, with the ANR repro flags.
 *
 * - anrReportingEnabled: ANR reporting is on (the watchdog runs, cached ANRs are uploaded);
 * - enabled: ANRs come from the exit records (API 30+), so the watchdog stays off;
 * - earlyAnrEnabled: exit-record ANRs of earlier runs are looked for at start;
 * - timeout: when the exit records were last read, in epoch millis.
 */
internal class ReproConfiguration : AnrConfigurations {
    private var timeoutPref: Long by PreferenceDelegateFactory(PreferenceSpec("ANR_LAST_SYNC_TIME", 0L))
    private var enabledPref: Boolean by PreferenceDelegateFactory(PreferenceSpec("ANR_V2_ENABLED", false))
    private var logsEnabledPref: Boolean by PreferenceDelegateFactory(PreferenceSpec("ANR_LOGS_ENABLED", true))
    private var anrReportingEnabledPref: Boolean by PreferenceDelegateFactory(PreferenceSpec("ANR_REPORTING_ENABLED", true))
    var earlyAnrEnabled: Boolean by PreferenceDelegateFactory(PreferenceSpec("EARLY_ANR_ENABLED", true))

    override fun setTimeout(value: Long) {
        timeoutPref = value
    }

    override fun getTimeout(): Long = timeoutPref

    override fun isEnabled(): Boolean = enabledPref

    override fun setEnabled(isEnabled: Boolean) {
        enabledPref = isEnabled
    }

    override fun setLogsEnabled(isEnabled: Boolean) {
        logsEnabledPref = isEnabled
    }

    override fun setAnrReportingEnabled(enabled: Boolean) {
        anrReportingEnabledPref = enabled
    }

    override fun isAnrReportingEnabled(): Boolean = anrReportingEnabledPref && CrashReportingUtility.isCrashReportingEnabled()

    override fun isEarlyAnrEnabled(): Boolean = earlyAnrEnabled && isAnrReportingEnabled

    // Repro flags of ANR reports.

    override val reproProxyAuthId: Int = 6

    override var isReproStepsEnabledSDK: Boolean = true

    private var reproScreenShotsEnabledSDK = true

    override val isReproScreenShotsEnabledSDK: Boolean
        get() = reproScreenShotsEnabledSDK

    override fun setReproScreenShotsEnabledSDK(enabled: Boolean) {
        reproScreenShotsEnabledSDK = enabled
    }

    override var isReproScreenshotsAvailable: Boolean
        get() = CrashReportingUtility.isReproScreenshotsAvailable()
        set(_) {}

    override val isReproScreenshotsEnabled: Boolean
        get() = reproScreenShotsEnabledSDK && isReproScreenshotsAvailable &&
            InstabugCore.isFeatureAvailable("REPRO_STEPS") && isAnrReportingEnabled

    override val isReproStepsEnabled: Boolean
        get() = isReproStepsEnabledSDK && isAnrReportingEnabled
}
