/*
 * Holds one shared map of feature flags keyed by name, built on the first getInstance call with
 * "feedback", "bug" and "ask a question" all switched on.
 */
package ai.belmetor.bug.settings;

import java.util.HashMap;
import java.util.Map;

public class ReportSettings {

    private static ReportSettings instance;

    public static ReportSettings getInstance() {
        if (instance == null) {
            instance = new ReportSettings();
        }
        return instance;
    }

    private Map settings;
    private boolean enabledByDefault = true;

    public void setFeatureEnabled(String identifier, boolean isEnabled) {
        settings.put(identifier, isEnabled);
    }

    public boolean isFeatureEnabled(String identifier) {
        // Only names already in the map may be queried, because the stored Boolean is unboxed by
        // the cast.
        return (boolean) settings.get(identifier);
    }

    private ReportSettings() {
        initDefaults();
    }

    private void initDefaults() {
        settings = new HashMap<>();
        settings.put("feedback", enabledByDefault);
        settings.put("bug", enabledByDefault);
        settings.put("ask a question", enabledByDefault);
    }
}
