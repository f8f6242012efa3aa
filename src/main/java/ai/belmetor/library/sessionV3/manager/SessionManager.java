/*
 * Declares reading the current session and updating it from a session result.
 */
package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.model.v3Session.SessionResult;

public interface SessionManager {
    Session getSession();

    void updateSession(SessionResult sessionResult);
}
