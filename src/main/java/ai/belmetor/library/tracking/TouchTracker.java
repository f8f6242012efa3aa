/*
 * Lazily created singleton that passes each MotionEvent, unchanged, to
 * TouchStepsRecorder.getInstance().onTouchEvent.
 */
package ai.belmetor.library.tracking;

import android.view.MotionEvent;

import ai.belmetor.library.usersteps.TouchStepsRecorder;

public class TouchTracker {

    private static TouchTracker instance = null;
    public static TouchTracker getInstance(){
        if(instance == null){
            instance = new TouchTracker();
        }
        return instance;
    }

    private TouchTracker() {

    }

    void recordTouch(MotionEvent ev) {
        TouchStepsRecorder.getInstance().onTouchEvent(ev);
    }

}
