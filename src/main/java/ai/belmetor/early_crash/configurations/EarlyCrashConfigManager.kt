/*
 * Answers early crash configuration queries by combining the locally stored early capture flag
 * with the shared crash configuration and the reporting utility.
 */
package ai.belmetor.early_crash.configurations

import ai.belmetor.crash.configurations.CrashConfigurations
import ai.belmetor.crash.utils.CrashReportingUtility

internal class EarlyCrashConfigManager(
    private val persistence: EarlyCrashPersistence,
    private val crashConfigurationProvider: CrashConfigurations,
) : ConfigurationProvider {
    override fun setEarlyCaptureEnabled(enabled: Boolean) = persistence.setEarlyCaptureEnabled(enabled)

    override fun isEarlyCaptureEnabled(): Boolean = persistence.isEarlyCaptureEnabled()

    /**
     * Follows the non-fatal reporting flag, not the early capture flag.
     */
    override fun isCrashEnabled(): Boolean = crashConfigurationProvider.isNonFatalReportingEnabled

    override fun getSamplingPercentage(): Int = 100

    /**
     * Both must hold: early capture stored as on and the utility reporting crash reporting as
     * enabled.
     */
    override fun isReportingEnabled(): Boolean = isEarlyCaptureEnabled() && CrashReportingUtility.isCrashReportingEnabled()
}
