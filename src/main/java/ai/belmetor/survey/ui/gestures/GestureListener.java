/*
 * Receives one GestureDetector's events and reports each single tap or finished fling to the
 * GestureCallbacks given at construction; it keeps no state between gestures.
 */
package ai.belmetor.survey.ui.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into a swipe in its dominant direction and a single tap into a tap.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final GestureCallbacks callbacks;

    public GestureListener(GestureCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event is what makes GestureDetector go on to deliver the tap and fling
        // of this gesture.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        callbacks.onSingleTap();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The platform can pass a null start event; such a fling is left unconsumed.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getRawX() - e1.getRawX();
        float dy = e2.getRawY() - e1.getRawY();
        // A tie goes to the vertical branch. Example: dx=-80, dy=30 reports a left swipe; dx=20,
        // dy=20 reports a down swipe; dx=0, dy=0 reports an up swipe.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                callbacks.onSwipeRight();
            } else {
                callbacks.onSwipeLeft();
            }
        } else if (dy > 0) {
            callbacks.onSwipeDown();
        } else {
            callbacks.onSwipeUp();
        }
        return true;
    }

    public interface GestureCallbacks {
        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeDown();

        void onSwipeUp();

        void onSingleTap();
    }
}
