/*
 * Wraps a screenshot compression failure under code 552; unlike its siblings, its cause may be
 * null.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import androidx.annotation.Nullable;

public final class ScreenshotCompressionException extends CodedException {

    public ScreenshotCompressionException(@Nullable Throwable cause) {
        super("552", "Failed to compress screenshot", cause);
    }
}
