/*
 * Provides one process-wide event bus for NDK crash reporting feature state changes, created on
 * first request.
 */
package ai.belmetor.crash.eventbus;

import ai.belmetor.library.Feature;
import ai.belmetor.library.core.eventbus.EventBus;

public class NDKCrashReportingFeatureStateChange extends EventBus<Feature.State> {

    private static NDKCrashReportingFeatureStateChange ndkCrashReportingFeatureStateChange;

    private NDKCrashReportingFeatureStateChange() {
    }

    public static synchronized NDKCrashReportingFeatureStateChange getInstance() {
        if (ndkCrashReportingFeatureStateChange == null) {
            ndkCrashReportingFeatureStateChange = new NDKCrashReportingFeatureStateChange();
        }
        return ndkCrashReportingFeatureStateChange;
    }

    /**
     * Drops the shared instance so the next getInstance call builds a new bus; code still holding
     * the old one keeps using it.
     */
    public static synchronized void reset() {
        ndkCrashReportingFeatureStateChange = null;
    }

}
