/*
 * Declares flags for foreground, connectivity, debug mode and first session, plus the session id.
 */
package ai.belmetor.library.sessionV3.providers;

public interface SessionStateProvider {
    boolean isAppInForeground();
    boolean isOnline();
    boolean isDebugMode();
    boolean isFirstSession();
    boolean isNetworkAvailable();
    String getSessionId();
}
