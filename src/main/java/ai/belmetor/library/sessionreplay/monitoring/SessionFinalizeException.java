/*
 * Wraps a failure to finalize older sessions as a coded exception with code 571.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import androidx.annotation.NonNull;

public final class SessionFinalizeException extends CodedException {

    public SessionFinalizeException(@NonNull Throwable cause) {
        super("571", "Failed to finalized old SR sessions", cause);
    }
}
