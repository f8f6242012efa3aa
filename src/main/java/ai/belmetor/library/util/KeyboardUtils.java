package ai.belmetor.library.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Keyboard helpers.
 */
public class KeyboardUtils {

    /**
     * Hides the soft keyboard of the activity's window, whether or not a view holds the focus.
     */
    public static void hide(@Nullable Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        View focused = activity.getCurrentFocus();
        SystemServiceUtils.hideInputMethod(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }
}
