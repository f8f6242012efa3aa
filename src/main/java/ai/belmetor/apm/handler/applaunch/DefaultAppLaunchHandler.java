/*
 * Records app launches in AppLaunchCache and keeps the session cache's counters in step.
 * startAppLaunch inserts a record and, when the insert succeeds, counts the launch on the session
 * cache. When the record also carries a session id, it applies two cache limits, and rows affected
 * by the per-session limit are reported as dropped launches. endAppLaunch and clearAppLaunches
 * delete cached launches and flush the session cache. All three dependencies come from
 * ServiceLocator when the handler is constructed.
 */
package ai.belmetor.apm.handler.applaunch;

import ai.belmetor.apm.cache.handler.applaunch.AppLaunchCache;
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler;
import ai.belmetor.apm.cache.model.AppLaunchCacheRecord;
import ai.belmetor.apm.configuration.ApmConfigurationProvider;
import ai.belmetor.apm.di.ServiceLocator;

import androidx.annotation.NonNull;

import java.util.List;

public class DefaultAppLaunchHandler implements AppLaunchHandler {

    private final AppLaunchCache appLaunchCache;
    private final SessionMetaDataCacheHandler sessionCache;
    private final ApmConfigurationProvider configuration;

    public DefaultAppLaunchHandler() {
        this.appLaunchCache = ServiceLocator.getAppLaunchCache();
        this.sessionCache = ServiceLocator.getSessionCache();
        this.configuration = ServiceLocator.getConfigurationProvider();
    }

    @Override
    public long startAppLaunch(String appLaunchId, AppLaunchCacheRecord record) {
        // A row id of -1 means the insert did not happen, and every follow-up step below is
        // skipped in that case.
        long appLaunchRowId = appLaunchCache.insertAppLaunch(appLaunchId, record);

        // sessionCache is checked for null here and in every other method that uses it, so the
        // handler still works without a session cache.
        if (sessionCache != null && appLaunchRowId != -1) {
            sessionCache.addAppLaunchCount(appLaunchId, 1);
        }
        onAppLaunchInserted(appLaunchId, record, appLaunchRowId);

        return appLaunchRowId;
    }

    private void onAppLaunchInserted(String appLaunchId, AppLaunchCacheRecord record, long rowId) {
        String sessionId = record.getSessionId();
        // Limits apply only to launches that were stored and tied to a session; a record with a
        // null session id is stored but not limited.
        if (rowId != -1 && sessionId != null) {
            updateSessionLaunchCount(appLaunchId, sessionId);
            long sessionRowId = configuration.getLaunchLimit(sessionId);
            updateLaunchEndTime(sessionRowId, sessionId);
        }
    }

    private void updateSessionLaunchCount(String appLaunchId, String sessionId) {
        if (sessionCache != null) {
            long sessionRowId = configuration.getSessionLaunchLimit(sessionId);
            int rowsUpdated = updateAppLaunch(appLaunchId, sessionRowId, sessionId);
            // Only a positive count is added as dropped launches; zero means applySessionLimit
            // changed no rows.
            if (rowsUpdated > 0) {
                sessionCache.addDroppedAppLaunchCount(appLaunchId, rowsUpdated);
            }
        }
    }

    private int updateAppLaunch(String appLaunchId, long sessionRowId, String sessionId) {
        return appLaunchCache.applySessionLimit(appLaunchId, sessionRowId, sessionId);
    }

    @Override
    public List getAppLaunches(String appLaunchId) {
        return appLaunchCache.getAppLaunches(appLaunchId);
    }

    private void updateLaunchEndTime(long sessionRowId, @NonNull String sessionId) {
        appLaunchCache.applyLimit(sessionRowId, sessionId);
    }

    @Override
    public void endAppLaunch(String launchId, boolean apAppLaunchApp) {
        appLaunchCache.deleteAppLaunches(launchId);

        // The flag only decides whether the session cache is flushed; the launches for launchId
        // are deleted either way.
        if (apAppLaunchApp) {
            flushSessions();
        }
    }

    @Override
    public void clearAppLaunches() {
        appLaunchCache.clearAll();
        flushSessions();
    }

    @Override
    public void insertAppLaunch(@NonNull AppLaunchCacheRecord record) {
        appLaunchCache.updateAppLaunch(record);
    }

    private void flushSessions() {
        if (sessionCache != null) {
            sessionCache.flush();
        }
    }
}
