package ai.belmetor.library.sessionV3.providers;

import ai.belmetor.library.model.v3Session.StartTime;
import ai.belmetor.library.model.v3Session.SessionEventResult;

/**
 * Combines app, user and session-state data with the creation of a session event for a given start
 * time.
 */
public interface SessionDataProvider extends AppInfoProvider,UserDataProvider,SessionStateProvider {
    SessionEventResult createSessionEvent(StartTime startTime);

    boolean isSessionRunning();

    /**
     * The session's random partial id, drawn anew on each call.
     */
    int getRandomID();
}
