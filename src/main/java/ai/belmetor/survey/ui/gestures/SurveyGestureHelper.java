package ai.belmetor.survey.ui.gestures;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a survey or announcement card follow the finger while it is dragged and springs it back on
 * release; the screen's own gesture detector decides what a swipe or tap does. Released while the
 * survey screens are torn down, resumed when a partial survey is in front again.
 */
public final class SurveyGestureHelper {

    private static volatile boolean enabled = true;
    private static float downY;

    private SurveyGestureHelper() {
    }

    public static void release() {
        enabled = false;
    }

    public static void resume() {
        enabled = true;
    }

    /**
     * Only a partial survey's card follows the finger, and upward only when allowed.
     */
    public static void handleTouch(View view, MotionEvent event, boolean isPartialSurvey, boolean allowDragUp, Callback callback) {
        if (isPartialSurvey) {
            drag(view, event, allowDragUp);
        }
    }

    public static void handleTouch(View view, MotionEvent event, TouchListener listener) {
        drag(view, event, false);
    }

    private static void drag(View view, MotionEvent event, boolean allowDragUp) {
        if (!enabled || view == null || event == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                view.setTranslationY(allowDragUp ? dy : Math.max(0, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().translationY(0).setDuration(150).start();
                break;
            default:
                break;
        }
    }

    /**
     * A survey screen's answers to its gestures.
     */
    public interface Callback {
        void showNextQuestion();

        void close();
    }

    /**
     * An announcement screen's answer to being swiped away.
     */
    public interface TouchListener {
        void close();
    }
}
