/*
 * Immutable entry holding a name, source, value, enabled flag and priority, created only through
 * its nested builder; toBuilder copies all five fields into a fresh builder, so callers can change
 * some of them and build a new instance while the original stays untouched.
 */
package ai.belmetor.library.model;

public class Descriptor {
    private final String name;
    private final String source;
    private final String value;
    private final boolean enabled;
    private final int priority;

    /**
     * Private, so instances come only from Builder.build.
     */
    private Descriptor(String name, String source, String value, boolean enabled, int priority) {
        this.name = name;
        this.source = source;
        this.value = value;
        this.enabled = enabled;
        this.priority = priority;
    }

    /**
     * Name and source go through the builder constructor and the other three fields through its
     * setters; the current object is not changed.
     */
    public Builder toBuilder() {
        return new Builder(name, source).withValue(this.value)
                .withPriority(priority)
                .withEnabled(enabled);
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }


    public String getValue() {
        return value;
    }

    public String getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public static class Builder {
        private int priority;
        private String value;
        private boolean enabled;
        private final String name;
        private final String source;

        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Descriptor build() {
            return new Descriptor(name, source, value, enabled, priority);
        }

        /**
         * Name and source are fixed here; until the matching with-method is called, value stays
         * null, priority 0 and enabled false.
         */
        public Builder(String name, String source) {
            this.name = name;
            this.source = source;
        }
    }
}
