/*
 * Static entry points that add and remove SessionObserver listeners on the registry from
 * ServiceLocator and send new-session events to them. notifyNewSessionStarted is package-private
 * and is called by SessionHandlerImpl with the new session and the previous one, which may be
 * null.
 */
package ai.belmetor.apm.handler.session;

import ai.belmetor.apm.di.ServiceLocator;
import ai.belmetor.library.model.common.Session;

import java.util.Collection;

public abstract class SessionListenerDispatcher {

    public static void addListener(SessionObserver listener) {
        ServiceLocator.getSessionStateHandler().addListener(listener);
    }

    public static void removeListener(SessionObserver listener) {
        ServiceLocator.getSessionStateHandler().removeListener(listener);
    }

    static void notifyNewSessionStarted(Session newSession, Session lastSession) {
        // Listeners are called one after another on the caller's thread; an exception from one
        // stops the rest.
        Collection<SessionObserver> listeners = (Collection<SessionObserver>) ServiceLocator.getSessionStateHandler().getListeners();
        for (SessionObserver listener : listeners) {
            listener.onNewSessionStarted(newSession, lastSession);
        }
    }
}
