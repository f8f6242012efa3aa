/*
 * Wraps a failure to write a log as a coded exception with code 551.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import androidx.annotation.NonNull;

public final class LogWriteException extends CodedException {

    public LogWriteException(@NonNull Throwable cause) {
        super("551", "Failed to write SR log.", cause);
    }
}
