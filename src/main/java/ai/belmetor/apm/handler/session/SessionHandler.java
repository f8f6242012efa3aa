/*
 * Declares session operations: reading the current and last session, starting and ending a session
 * with an integer end reason, and looking up, updating, trimming and deleting cached sessions.
 */
package ai.belmetor.apm.handler.session;

import ai.belmetor.apm.cache.model.CachedSession;
import ai.belmetor.library.model.common.Session;

import java.util.List;

public interface SessionHandler {

    String getCurrentSessionId();

    Session getCurrentSession();

    List filterSessions(List sessionIds);

    String getSessionIdByUuid(String uuid);

    List getAllSessions();

    Session getLastSession();

    void startSession(Session session);

    void endSession(int endReason);

    CachedSession getSessionById(String sessionId);

    void updateSessions(List sessions, int availabilityStatus);

    void trimSessions(int maxSessionCount);

    void updateSession(String id, long duration, int appLaunchCount);

    void deleteSessions(List sessionIds);

}
