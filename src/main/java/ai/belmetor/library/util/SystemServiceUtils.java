package ai.belmetor.library.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemServiceUtils {
    /**
     * Hides the keyboard.
     * NOTE: It requires the currentFocused view to ensure correct keyboard view acquisition
     *
     * @param activity the currently visible activity.
     */
    public static void hideInputMethod(Activity activity) {
        // activity must be non-null. The window token comes from the focused view.
        View currentFocusedView = activity.getCurrentFocus();

        // Nothing focused means there is no token, so this is a silent no-op.
        if (currentFocusedView == null) return;

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard for given view. It won't do anything if the view is null.
     *
     * @param activity the currently visible activity.
     * @param view     view to hide keyboard related to it
     */
    public static void hideInputMethod(Activity activity, View view) {
        // activity must still be non-null even when view is given.
        if (view == null) return;

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Static helpers only. Not instantiable.
     */
    private SystemServiceUtils() {
    }
}
