package ai.belmetor.apm.cache.handler.session;

import ai.belmetor.apm.cache.model.CachedSession;
import ai.belmetor.library.model.common.Session;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The stored APM sessions.
 */
public interface SessionCacheHandler {

    /**
     * Stores a new running session for the SDK session.
     *
     * @return the stored session, or null when it could not be stored
     */
    @Nullable
    CachedSession insert(Session coreSession);

    void saveEndedSession(CachedSession session);

    @Nullable
    CachedSession findSession(String uuid);

    @Nullable
    CachedSession getSession(String sessionId);

    List<CachedSession> getAll();

    /** The ids, out of the given ones, of stored sessions. */
    List<String> filterSessionIds(List<String> sessionIds);

    void updateStatus(List<String> sessionIds, int syncStatus);

    void updateSession(String sessionId, long durationMicros, int appLaunchCount);

    /** Deletes the oldest sessions beyond the given count. */
    void trim(int maxSessionCount);

    /** How many of the stored sessions are beyond the given count. */
    int getOverflowCount(int maxSessionCount);

    void delete(List<String> sessionIds);
}
