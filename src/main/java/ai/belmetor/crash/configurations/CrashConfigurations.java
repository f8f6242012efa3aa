/*
 * Declares the crash reporting settings contract: paired setters and getters for toggles such as
 * non-fatal reporting, repro steps, repro screenshots, exceptions, ANRs and the crash-sent
 * callback, plus read access to an exclusion list, rule presence and ignored non-fatals.
 */
package ai.belmetor.crash.configurations;

import ai.belmetor.crash.models.IgnoredNonFatal;

import java.util.List;

public interface CrashConfigurations {
    /**
     * The list is raw-typed, so its element type is not checked here.
     */
    void setExcludedList(List list);

    void setNonFatalReportingEnabled(boolean isNonFatalReportingEnabled);

    boolean isNonFatalReportingEnabled();

    void setReproStepsEnabledSDK(boolean isReproStepsEnabledSDK);

    boolean isReproStepsEnabledSDK();

    void setReproScreenshotsAvailable(boolean isReproScreenshotsAvailable);

    boolean isReproScreenshotsAvailable();

    void setExceptionsEnabled(boolean isExceptionsEnabled);

    boolean isExceptionsEnabled();

    void setANRsEnabled(boolean isANRsEnabled);

    boolean isANRsEnabled();

    void setCrashSentCallbackEnabled(boolean isCrashSentCallbackEnabled);

    boolean isCrashSentCallbackEnabled();

    boolean isReproFeatureEnabled();

    List getExcludedList();

    boolean hasRules();

    List<IgnoredNonFatal> getIgnoredNonFatals();
}
