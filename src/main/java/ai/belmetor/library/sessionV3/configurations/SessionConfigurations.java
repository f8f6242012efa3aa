/*
 * Declares getters and setters for session, crash and "last" counts, times and enabled flags, plus
 * an occurrence count and a session count limit. A nested helper adds to the session count using
 * only the getter and setter.
 */
package ai.belmetor.library.sessionV3.configurations;

public interface SessionConfigurations extends IBGSessionCrashesConfigurations {
    void setSessionCount(int newCount);

    void setSessionTime(long newTime);

    void setSessionEnabled(boolean isEnabled);

    boolean isSessionEnabled();

    int getCrashCount();

    void setCrashCount(int crashCount);

    void setCrashTime(long crashTime);

    void setCrashEnabled(boolean isEnabled);

    long getCrashTime();

    void setLastCount(int count);

    void setLastTime(long lastTime);

    void setLastEnabled(boolean isEnabled);

    void setOccurrences(int occurrences);

    boolean isLastEnabled();

    int getSessionCount();

    void setSessionCountLimit(int sessionCountLimit);

    long getSessionTime();

    boolean isSessionActive();

    int getOccurrences();

    long getLastTime();

    abstract class SessionConfigurationUtils {
        /**
         * Reads the current session count and writes back the sum, so a count of 3 incremented by
         * 2 becomes 5; a negative count lowers it.
         */
        public static void increment(final SessionConfigurations configurations,int count) {
            configurations.setSessionCount(configurations.getSessionCount()+count);
        }
    }
}
