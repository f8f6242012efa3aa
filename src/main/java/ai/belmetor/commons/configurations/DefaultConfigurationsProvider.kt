/*
 * Holds the repro steps and screenshot settings by combining in-memory SDK switches, a stored
 * availability flag and live checks of crash reporting and feature availability. Screenshots count
 * as enabled only when all four conditions hold. Repro steps need only the SDK switch and active
 * crash reporting.
 */
package ai.belmetor.commons.configurations

import ai.belmetor.commons.preferences.PreferenceDelegateFactory
import ai.belmetor.commons.preferences.SdkPreferences
import ai.belmetor.crash.utils.CrashReportingUtility
import ai.belmetor.library.core.InstabugCore

internal class DefaultConfigurationsProvider : ConfigurationsProvider {
    override var userIdentificationEnabled: Boolean = true

    override val reproProxyAuthId: Int = 4

    override var isReproStepsEnabledSDK: Boolean = true

    private var reproScreenShotsEnabledSDK: Boolean = false

    /**
     * The flag is read and written through the preference spec rather than held in a field of this
     * object.
     */
    private val reproScreenshotsAvailableDelegate =
        PreferenceDelegateFactory.create(SdkPreferences.reproScreenshotsAvailableSpec())
    override val isReproScreenshotsEnabled: Boolean
        get() = isReproScreenShotsEnabledSDK && isReproScreenshotsAvailable && isReproStepsFeatureAvailable && isCrashReportingActive

    override var isReproScreenshotsAvailable by reproScreenshotsAvailableDelegate

    override val isReproStepsEnabled: Boolean
        get() = isReproStepsEnabledSDK && isCrashReportingActive

    override fun setReproScreenShotsEnabledSDK(enabled: Boolean) {
        reproScreenShotsEnabledSDK = enabled
    }

    override val isReproScreenShotsEnabledSDK: Boolean
        get() = reproScreenShotsEnabledSDK

    /**
     * Read on each access, so a change in crash reporting state takes effect without rebuilding
     * this provider.
     */
    private val isCrashReportingActive: Boolean
        get() = CrashReportingUtility.isCrashReportingEnabled()
    private val isReproStepsFeatureAvailable: Boolean
        get() = InstabugCore.isFeatureAvailable("REPRO_STEPS")

}
