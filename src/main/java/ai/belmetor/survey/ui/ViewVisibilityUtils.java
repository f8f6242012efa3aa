package ai.belmetor.survey.ui;

import android.view.View;

/**
 * Fades a view in to VISIBLE, or takes it to INVISIBLE at once.
 */
public final class ViewVisibilityUtils {

    private static final long DURATION = 200;

    private ViewVisibilityUtils() {
    }

    public static void show(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).start();
    }

    public static void hide(View view) {
        view.animate().cancel();
        view.setVisibility(View.INVISIBLE);
        view.setAlpha(1f);
    }
}
