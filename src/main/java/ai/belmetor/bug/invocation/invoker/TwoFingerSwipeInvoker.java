/*
 * Recognises a leftward fling made with two or more fingers and triggers the SDK invocation.
 * initialize builds a GestureDetectorCompat on the main thread. dispatchTouch feeds it events,
 * dropping single-finger moves and noting multi-finger ones in multiTouchSeen. The inner
 * listener's onFling checks the direction and that flag before posting invokeSdk to an IO thread.
 * reset discards the detector, and after that dispatchTouch ignores every event until initialize
 * runs again.
 */
package ai.belmetor.bug.invocation.invoker;

import ai.belmetor.bug.invocation.InvocationListener;
import ai.belmetor.bug.invocation.InvocationManager;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

public class TwoFingerSwipeInvoker implements GestureInvoker {
    private Context context;
    private InvocationListener invocationListener;
    private SwipeGestureListener gestureListener;
    private GestureDetectorCompat gestureDetector;
    /**
     * Volatile because it is set inside the main-thread task while isInitialized may be read from
     * other threads.
     */
    private volatile boolean initialized;
    private boolean multiTouchSeen = false;

    public TwoFingerSwipeInvoker(Context context, InvocationListener invocationListener) {
        this.context = context;
        this.invocationListener = invocationListener;
    }

    @Override
    public synchronized void reset() {
        gestureListener = null;
        gestureDetector = null;
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public synchronized void initialize() {
        // Returns before the detector exists, so isInitialized stays false until the posted task
        // runs.
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                Context currentContext = null;
                // Up to API 29 the constructor's context is used; later versions take the current
                // activity, and a null result leaves the invoker uninitialized.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
                    currentContext = context;
                else
                    currentContext = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();

                if(currentContext == null)
                    return;

                try {
                    gestureListener = new SwipeGestureListener();
                    gestureDetector = new GestureDetectorCompat(currentContext, gestureListener);
                    initialized = true;
                } catch (Exception e) {
                    String message = "Couldn't initialize GestureDetector";
                    if (e.getMessage() != null) message = e.getMessage();
                    BelmetorSDKLogger.e("BELMETOR-Core", message, e);
                }
            }
        });
    }

    @Override
    public void dispatch(Object event) {
        MotionEvent motionEvent = (MotionEvent) event;
        dispatchTouch(motionEvent);
    }

    public synchronized void dispatchTouch(MotionEvent motionEvent) {
        if (this.gestureDetector == null) return;

        // ACTION_MASK strips the pointer index bits. Single-pointer moves never reach the
        // detector, so only a gesture that moved with two or more pointers sets multiTouchSeen;
        // down, up and other actions always pass through.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (motionEvent.getPointerCount() >= 2) {
                multiTouchSeen = true;
            } else {
                return;
            }
        }

        this.gestureDetector.onTouchEvent(motionEvent);
    }

    private boolean isSwipeLeft(MotionEvent e1, MotionEvent e2) {
        // e1 is the gesture start and e2 the end. Example: x going from 500 to 200 with a vertical
        // change of 100 gives 300 >= 100, a left swipe; a move of 50 left and 80 down is not.
        return e1 != null && e2 != null && e1.getX() > e2.getX() && e1.getX() - e2.getX() >= Math.abs(e1.getY() - e2.getY());
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private void invokeSdk() {
            BelmetorSDKLogger.d("BELMETOR-Core", "Two fingers swiped left, invoking SDK");
            InvocationManager.getInstance().setCurrentInvoker(TwoFingerSwipeInvoker.this);
            invocationListener.onInvoke();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (TwoFingerSwipeInvoker.this.isSwipeLeft(e1, e2) && TwoFingerSwipeInvoker.this.multiTouchSeen) {
                PoolProvider.postIOTask(this::invokeSdk);
            }
            // Cleared after every fling, left or not, so each invocation needs fresh multi-finger
            // movement; returning false leaves the event unconsumed.
            TwoFingerSwipeInvoker.this.multiTouchSeen = false;
            return false;
        }
    }
}
