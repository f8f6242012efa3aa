package ai.belmetor.library.internal;

import ai.belmetor.library.screenshot.ScreenshotCaptureManager;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * The screen capture (MediaProjection) consent a screen recording starts from.
 */
public class InstabugMediaProjectionIntent {

    /**
     * The consent the user last granted through the permission screen, null when none was granted.
     */
    @Nullable
    public static Intent getMediaProjectionIntent() {
        return ScreenshotCaptureManager.getInstance().getCaptureIntent();
    }
}
