package ai.belmetor.library.instacapture.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import ai.belmetor.library.instacapture.screenshot.pixelcopy.PixelCopyCapture;
import io.reactivex.rxjava3.core.Observable;

/**
 * Captures the activity's window, the views with the given ids hidden.
 */
public final class ScreenshotTaker {

    private ScreenshotTaker() {
    }

    @SuppressWarnings("unchecked")
    public static Observable<Bitmap> getScreenshotBitmap(Activity activity, @Nullable int[] hiddenViews) {
        return (Observable<Bitmap>) PixelCopyCapture.captureScreenshot(activity, hiddenViews);
    }
}
