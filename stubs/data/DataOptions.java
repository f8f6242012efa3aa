// Stand-in for the data-options model of the library that app.provider wires (not served as a jar); a Kotlin
// class with a defaulted factory argument, written in the form Java sees it compiled.
package data;

import java.util.Collections;
import java.util.Map;

public final class DataOptions {
    public static final Companion Companion = new Companion();

    private final Map<String, Object> options;

    private DataOptions(Map<String, Object> options) {
        this.options = options;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public static final class Companion {
        private Companion() {
        }

        public DataOptions create(Map<String, Object> options) {
            return new DataOptions(options);
        }

        /** Bit 1 of mask takes the default (no options) for the first argument. */
        public static DataOptions create$default(Companion companion, Map<String, Object> options, int mask, Object marker) {
            return companion.create((mask & 1) != 0 ? Collections.<String, Object>emptyMap() : options);
        }
    }
}
