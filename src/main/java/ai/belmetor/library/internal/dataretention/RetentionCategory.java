/*
 * Retention categories, each giving a maximum row count and a maximum age in milliseconds;
 * USER_DATA allows 100 rows and six months.
 */
package ai.belmetor.library.internal.dataretention;

import ai.belmetor.library.util.TimeUtils;

public enum RetentionCategory {
    USER_DATA {
        private static final int PERIOD_IN_MONTHS = 6;

        @Override
        public long getMaxCount() {
            return 100L;
        }

        @Override
        public long getMaxAgeMillis() {
            return TimeUtils.monthToMillis(6);
        }
    };

    public static final long VALUE_UNDEFINED = -1L;

    public abstract long getMaxCount();

    public abstract long getMaxAgeMillis();
}
