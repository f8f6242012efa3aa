/*
 * Holds one repro step as a value that its nested Builder produces. The builder collects the
 * fields, and build copies them into final fields that only getters expose. Only the step type is
 * given up front; every other field may be left unset.
 */
package ai.belmetor.library.visualusersteps;

import androidx.annotation.Nullable;

/**
 * One repro step: what happened (stepType), on which screen and view, when, and the screen group
 * (parent) it belongs to.
 */
public class VisualUserStep {
    @Nullable private final String stepType;
    @Nullable private final String screenName;
    @Nullable private final String parentScreenId;
    @Nullable private final String view;
    @Nullable private final String icon;
    private final long date;
    private final int source;

    /**
     * Copies the builder's fields once, so later changes to the builder don't reach this step.
     */
    private VisualUserStep(Builder builder) {
        stepType = builder.stepType;
        screenName = builder.screenName;
        parentScreenId = builder.parentScreenId;
        view = builder.view;
        icon = builder.icon;
        date = builder.date;
        source = builder.source;
    }

    @Nullable public String getStepType() { return stepType; }
    @Nullable public String getScreenName() { return screenName; }
    @Nullable public String getParentScreenId() { return parentScreenId; }
    @Nullable public String getView() { return view; }
    @Nullable public String getIcon() { return icon; }
    public long getDate() { return date; }
    public int getSource() { return source; }

    public static class Builder {
        @Nullable private final String stepType;
        @Nullable private String screenName;
        @Nullable private String parentScreenId;
        @Nullable private String view;
        @Nullable private String icon;
        /**
         * Defaults to the moment the Builder is created, not to when build is called; use date to
         * set the step's own time.
         */
        private long date = System.currentTimeMillis();
        /**
         * Stays 1 unless source is called.
         */
        private int source = 1;

        /**
         * stepType is fixed here and has no setter, so a builder makes steps of one type only;
         * each build call gives a separate step with the fields as set at that moment.
         */
        public Builder(@Nullable String stepType) {
            this.stepType = stepType;
        }

        public Builder screenName(@Nullable String screenName) { this.screenName = screenName; return this; }
        public Builder parentScreenId(@Nullable String parentScreenId) { this.parentScreenId = parentScreenId; return this; }
        public Builder view(@Nullable String view) { this.view = view; return this; }
        public Builder icon(@Nullable String icon) { this.icon = icon; return this; }
        public Builder date(long date) { this.date = date; return this; }
        public Builder source(int source) { this.source = source; return this; }

        public VisualUserStep build() {
            return new VisualUserStep(this);
        }
    }
}
