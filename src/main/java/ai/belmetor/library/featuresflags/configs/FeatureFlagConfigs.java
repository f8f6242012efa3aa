/*
 * Contract for feature-flag settings parsed from a JSON object; reset does nothing unless
 * overridden, and the static applyDefaults does nothing.
 */
package ai.belmetor.library.featuresflags.configs;

import org.json.JSONException;
import org.json.JSONObject;

public interface FeatureFlagConfigs {

    void parseConfigs(JSONObject configsJson) throws JSONException;

    default void reset() {
    }

    abstract class FeatureFlagConfigsDefaults {
        public static void applyDefaults(FeatureFlagConfigs featureFlagConfigs) {
        }
    }
}
