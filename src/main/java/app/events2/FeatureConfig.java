/*
 * Holds one remote-configuration feature without change: the constructor sets all four fields
 * once, and the getters only read them.
 */
package app.events2;

import java.util.List;

/**
 * One feature of the remote configuration: its switch value, its mode and its properties.
 */
public final class FeatureConfig {
    private final String name;
    private final String value;
    private final String mode;
    private final List<KeyValuePair> properties;

    public FeatureConfig(String name, String value, String mode, List<KeyValuePair> properties) {
        this.name = name;
        this.value = value;
        this.mode = mode;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Returns the same list that was passed to the constructor, not a copy; FeatureConfigs.pairs
     * hands this list to its callers.
     */
    public List<KeyValuePair> getProperties() {
        return properties;
    }
}
