/*
 * Static entry point that passes an activity and the optional hiddenViews array to ScreenshotTaker
 * and returns its Observable of the captured bitmap.
 */
package ai.belmetor.library.instacapture.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

public abstract class ScreenshotHelper {

    @Nullable
    public static Observable<Bitmap> captureScreenshot(@NonNull Activity activity, @Nullable int[] hiddenViews) {
        return ScreenshotTaker.getScreenshotBitmap(activity, hiddenViews);
    }
}
