package ai.belmetor.apm.customspans.configuration;

/**
 * Holds the limits for custom spans: how many may be active at once, the auto-end timeout and the
 * minimum transaction duration for attaching a span. reset() clears all of it.
 */
public interface CustomSpansConfiguration {
    /**
     * @return max number of active custom spans that can exist at the same time.
     */
    int getMaxCount();

    /**
     * Sets the max number of custom spans that can exist at the same time
     */
    void setMaxCount(int maxCount);

    /**
     * Sets the enabled state of custom spans
     */
    void setEnabled(boolean enabled);

    /**
     * Sets the minimum duration of a transaction for a custom span to be attached to it
     */
    void setMinDuration(int minDuration);

    /**
     * @return true if custom spans are enabled
     */
    boolean isEnabled();

    /**
     * @return timeout to end a span automatically if it had no explicit end call
     */
    int getTimeout();

    /**
     * Sets the timeout to end a span automatically if it had no explicit end call
     */
    void setTimeout(int timeout);

    /**
     * @return min duration of a transaction for a custom span to be attached to it
     */
    int getMinDuration();

    /**
     * Clears the whole state of the custom spans configuration
     */
    void reset();
}
