/*
 * Holds three local repro switches, each starting true, and combines them with module-wide checks
 * to answer whether repro steps and screenshots are enabled. The setters only change the local
 * flags, and the combined answers are recomputed on each call, so changes to non-fatal reporting
 * or feature availability show up without touching this object.
 */
package ai.belmetor.crash.configurations;

import ai.belmetor.crash.utils.CrashReportingUtility;
import ai.belmetor.library.core.InstabugCore;

public final class ReproConfigurationsImpl implements ReproConfigurations2 {
    private boolean reproScreenShotsEnabledSDK = true;
    private boolean reproStepsEnabledSDK = true;
    private boolean reproScreenshotsAvailable = true;

    public ReproConfigurationsImpl() {
    }

    private final boolean isReproStepsFeatureAvailable() {
        return InstabugCore.isFeatureAvailable("REPRO_STEPS");
    }

    @Override
    public int getReproProxyAuthId() {
        return 5;
    }

    @Override
    public boolean isReproScreenShotsEnabledSDK() {
        return this.reproScreenShotsEnabledSDK;
    }

    @Override
    public boolean isReproScreenshotsAvailable() {
        // The local flag alone is not enough; the crash reporting utility must also report
        // screenshots as available.
        return this.reproScreenshotsAvailable && CrashReportingUtility.isReproScreenshotsAvailable();
    }

    @Override
    public boolean isReproScreenshotsEnabled() {
        // All four checks must pass; for example, with every local flag true but non-fatal
        // reporting off, the result is false.
        return this.isReproScreenShotsEnabledSDK() && this.isReproStepsFeatureAvailable() && this.isReproScreenshotsAvailable() && CrashReportingUtility.isNonFatalReportingEnabled();
    }

    @Override
    public boolean isReproStepsEnabled() {
        // Unlike screenshots, steps do not check feature availability.
        return this.isReproStepsEnabledSDK() && CrashReportingUtility.isNonFatalReportingEnabled();
    }

    @Override
    public boolean isReproStepsEnabledSDK() {
        return this.reproStepsEnabledSDK;
    }

    @Override
    public void setReproScreenShotsEnabledSDK(boolean isEnabled) {
        this.reproScreenShotsEnabledSDK = isEnabled;
    }

    @Override
    public void setReproScreenshotsAvailable(boolean isAvailable) {
        this.reproScreenshotsAvailable = isAvailable;
    }

    @Override
    public void setReproStepsEnabledSDK(boolean isEnabled) {
        this.reproStepsEnabledSDK = isEnabled;
    }
}
