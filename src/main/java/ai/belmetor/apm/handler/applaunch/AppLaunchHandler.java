package ai.belmetor.apm.handler.applaunch;

import ai.belmetor.apm.cache.model.AppLaunchCacheRecord;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Stores the app launches of the APM sessions.
 */
public interface AppLaunchHandler {

    /**
     * @return the stored row's id, or -1 when the launch could not be stored
     */
    long startAppLaunch(String appLaunchId, AppLaunchCacheRecord record);

    List getAppLaunches(String appLaunchId);

    /**
     * Deletes the launches stored under the id (a launch type), flushing the sessions when asked.
     */
    void endAppLaunch(String launchId, boolean flushSessions);

    void clearAppLaunches();

    /** Writes the record's changed values over its stored row. */
    void insertAppLaunch(@NonNull AppLaunchCacheRecord record);
}
