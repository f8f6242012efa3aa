package ai.belmetor.apm.handler.session;

import ai.belmetor.library.model.common.Session;

import androidx.annotation.Nullable;

/**
 * Told when a new APM session starts, with the session stored before it, if any.
 */
public interface SessionObserver {
    void onNewSessionStarted(Session runningSession, @Nullable Session previousSession);
}
