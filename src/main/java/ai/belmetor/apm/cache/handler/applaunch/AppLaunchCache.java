package ai.belmetor.apm.cache.handler.applaunch;

import ai.belmetor.apm.cache.model.AppLaunchCacheRecord;

import java.util.List;

/**
 * The stored app launches, keyed by the process launch id and the APM session.
 */
public interface AppLaunchCache {

    /**
     * @return the row id, or -1 when the launch could not be stored
     */
    long insertAppLaunch(String appLaunchId, AppLaunchCacheRecord record);

    /**
     * Keeps the newest {@code limit} launches of the session and deletes the rest.
     *
     * @return how many launches were deleted
     */
    int applySessionLimit(String appLaunchId, long limit, String sessionId);

    /** Keeps the newest {@code limit} launches of all and deletes the rest. */
    void applyLimit(long limit, String sessionId);

    List<AppLaunchCacheRecord> getAppLaunches(String appLaunchId);

    List<AppLaunchCacheRecord> getSessionAppLaunches(String sessionId);

    /** Gives the launches of this process launch that have no session yet to the session. */
    void attachToSession(String appLaunchId, String sessionId);

    /** Deletes the launches of the given type ("cold", "warm" or "hot"). */
    void deleteAppLaunches(String type);

    void clearAll();

    /** Writes the record's session, duration and metrics over its row. */
    void updateAppLaunch(AppLaunchCacheRecord record);
}
