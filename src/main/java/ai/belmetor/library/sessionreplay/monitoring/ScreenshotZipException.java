/*
 * Wraps a failure to zip screenshots as a coded exception with code 555.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import androidx.annotation.NonNull;

public final class ScreenshotZipException extends CodedException {

    public ScreenshotZipException(@NonNull Throwable cause) {
        super("555", "Failed to zip screenshots", cause);
    }
}
