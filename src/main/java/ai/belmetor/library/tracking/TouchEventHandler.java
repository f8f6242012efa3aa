package ai.belmetor.library.tracking;

import ai.belmetor.bug.invocation.InvocationManager;

import android.view.MotionEvent;

/**
 * Where the window callback wrapper hands every touch: to the user steps and to the invokers.
 */
final class TouchEventHandler {

    private TouchEventHandler() {
    }

    static void handleTouchEvent(MotionEvent event) {
        TouchTracker.getInstance().recordTouch(event);
        InvocationManager.getInstance().dispatchTouch(event);
    }
}
