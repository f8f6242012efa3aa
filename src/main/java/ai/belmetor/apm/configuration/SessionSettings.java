package ai.belmetor.apm.configuration;

/**
 * The APM session settings kept across launches.
 */
public interface SessionSettings {

    void reset();

    /** Records that the first APM session of this install has started. */
    void markFirstSession();

    void addDroppedSessionsCount(int count);
}
