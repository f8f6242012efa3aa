/*
 * Wraps a failure to compress a logs file as a coded exception with code 554 and a fixed message.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import androidx.annotation.NonNull;

public final class LogCompressionException extends CodedException {

    public LogCompressionException(@NonNull Throwable cause) {
        super("554", "Failed to compress logs file", cause);
    }
}
