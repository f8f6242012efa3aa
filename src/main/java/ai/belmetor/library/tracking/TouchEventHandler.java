package ai.belmetor.library.tracking;

import android.view.MotionEvent;

/**
 * Where the window callback wrapper hands every touch.
 */
final class TouchEventHandler {

    private TouchEventHandler() {
    }

    static void handleTouchEvent(MotionEvent event) {
        TouchTracker.getInstance().recordTouch(event);
    }
}
