package ai.belmetor.crash.utils

import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.crash.di.CrashLocator
import ai.belmetor.library.core.InstabugCore

internal object CrashReportingUtility {
    /**
     * The CRASH_REPORTING feature is on and neither the host nor the backend turned crashes off.
     */
    @JvmStatic
    fun isCrashReportingEnabled(): Boolean =
        InstabugCore.isFeatureEnabled("CRASH_REPORTING") && CrashLocator.getConfigurations().isExceptionsEnabled

    @JvmStatic
    fun isNonFatalReportingEnabled(): Boolean =
        isCrashReportingEnabled() && CrashLocator.getConfigurations().isNonFatalReportingEnabled

    /**
     * Whether the backend allows repro screenshots for crashes ("crashes.rsa").
     */
    @JvmStatic
    fun isReproScreenshotsAvailable(): Boolean = CommonsLocator.getConfigurationsProvider().isReproScreenshotsAvailable
}
