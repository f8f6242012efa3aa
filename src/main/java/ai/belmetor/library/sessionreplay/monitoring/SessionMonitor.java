/*
 * Logging monitor that can also be shut down and takes plain text messages through log.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import androidx.annotation.NonNull;

public interface SessionMonitor extends LoggingMonitor {

    void shutdown();

    void log(@NonNull String message);
}
