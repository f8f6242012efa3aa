package ai.belmetor.library.instacapture.screenshot;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import values.NullableValue;

public abstract class ScreenshotHelper {

    @Nullable
    public static NullableValue captureScreenshot(@NonNull Activity activity, @Nullable int[] hiddenViews) {
        // hiddenViews may be null and is passed through unchanged.
        return ScreenshotTaker.getScreenshotBitmap(activity, hiddenViews);
    }
}
