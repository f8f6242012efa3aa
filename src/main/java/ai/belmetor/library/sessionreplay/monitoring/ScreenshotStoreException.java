/*
 * Wraps a failure to store a screenshot as a coded exception with code 553.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import androidx.annotation.NonNull;

public final class ScreenshotStoreException extends CodedException {

    public ScreenshotStoreException(@NonNull Throwable cause) {
        super("553", "Failed to store SR screenshot.", cause);
    }
}
