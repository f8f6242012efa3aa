package ai.belmetor.apm.customspans.configuration;

/**
 * Holds the limits for custom spans: how many may be active at once, how many may be stored and
 * how long a name may be. reset() clears all of it.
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
     * Sets how many custom spans may be stored
     */
    void setStoreLimit(int storeLimit);

    /**
     * @return true if custom spans are enabled
     */
    boolean isEnabled();

    /**
     * @return the longest allowed custom span name
     */
    int getNameLengthLimit();

    /**
     * Sets the longest allowed custom span name
     */
    void setNameLengthLimit(int nameLengthLimit);

    /**
     * @return how many custom spans may be stored
     */
    int getStoreLimit();

    /**
     * Clears the whole state of the custom spans configuration
     */
    void reset();
}
