package ai.belmetor.library.util;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.view.ViewUtils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Detect keyboard appearance and hiding via custom {@link KeyboardEventListener}.
 */
public class KeyboardEventListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Weak reference so this listener does not keep the activity alive; once it is collected,
     * lookups return null and checks report closed.
     */
    private final WeakReference<Activity> activityRef;
    private final KeyboardCallback callback;
    private final ViewTreeObserver.OnGlobalLayoutListener listener;
    private static final String OPEN_KEYBOARD_TASK_KEY = "open_keyboard_task";

    public interface KeyboardCallback {
        void isOpen(boolean open);
    }

    public interface BooleanResultCallback {
        void onResult(Boolean result);
    }

    public KeyboardEventListener(final Activity activity, final KeyboardCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Last known state. It is written only from main-thread callbacks, so it needs no
            // synchronization.
            private boolean keyboardOpen;

            {
                // Seeds the state without dispatching, so the state at construction is never
                // reported as a change. It is posted under the same task key as the layout checks.
                isKeyboardOpen(activityRef.get(), this::updateKeyboardOpen);
            }

            private void updateKeyboardOpen(Boolean open) {
                keyboardOpen = open;
            }

            // Reports transitions only. Repeated layout passes with the same result stay silent.
            private void dispatchIfChanged(Boolean open) {
                if (open != keyboardOpen) {
                    dispatchKeyboardEvent(open);
                    keyboardOpen = open;
                }
            }

            @Override
            public void onGlobalLayout() {
                // Every layout pass queues a background check. The result comes back on the main
                // thread.
                isKeyboardOpen(activityRef.get(), this::dispatchIfChanged);
            }
        };

        // With no activity or no root view, nothing is registered and no events ever arrive.
        registerKeyboardListener(activityRef.get());
        registerFocusChangeListener(activityRef.get());
    }

    private void dispatchKeyboardEvent(boolean open) {
        callback.isOpen(open);
    }

    private void registerFocusChangeListener(Activity activity) {
        View root = getRootView(activity);
        if (root != null) {
            root.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        }
    }

    private void registerKeyboardListener(Activity activity) {
        View root = getRootView(activity);
        if (root != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    /**
     * @param activity the activity whose root view will be returned. Null {@code activity} argument
     *                 is allowed without raising any exceptions.
     * @return root view. {@code null} when {@code activity} is {@code null} or
     * {@link android.view.Window#getDecorView()} returns {@code null} or
     * {@link android.view.View#getRootView()} returns {@code null} or an unexpected error occurs
     * while trying to get the root view.
     */
    View getRootView(Activity activity) {
        View root = null;
        if (activity != null) {
            try {
                root = activity.getWindow().getDecorView().getRootView();
            } catch (Exception e) {
                BelmetorSDKLogger.v("BELMETOR-Core",
                        "Couldn't find activity root view while registering keyboard listener due to: "
                                + e.getMessage());
            }
        }
        return root;
    }

    /**
     * @hide
     */
    public final void isKeyboardOpen(Activity activity, BooleanResultCallback callback) {
        // Measurement runs off the main thread. The callback always runs on the main looper, with
        // false when the activity or root view is missing.
        PoolProvider.postOrderedIOTask(OPEN_KEYBOARD_TASK_KEY, () -> {
            AtomicBoolean result = new AtomicBoolean(false);
            if (activity != null) {
                View rootView = getRootView(activity);
                if (rootView != null) {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    // the keyboard is considered open when it hides more than 100dp of the root view
                    if (activity.getWindow().getDecorView().getRootView().getHeight() - r.height()
                            > ViewUtils.convertDpToPx(activity, 100f)) {
                        result.set(true);
                    }
                }
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // post a runnable on the main thread to get back to the main thread
            mainHandler.post(() -> {
                callback.onResult(result.get());
            });
        });
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Focus cleared entirely: nothing is logged and the last view is kept.
        if (newFocus == null) return;

        // disregard all views except editTexts
        if (!(newFocus instanceof EditText)) {
            // Focus on any non-EditText clears the tracked view and logs the keyboard as closed.
            CoreServiceLocator.getReproStepsProxy().setLastView(null);
            CoreServiceLocator.getReproStepsProxy().logKeyboardEvent(false);
            return;
        }

        // Logs only when focus moves to a different EditText.
        if (oldFocus == null || oldFocus != newFocus) {
            // Weak reference so the repro steps do not hold the view.
            CoreServiceLocator.getReproStepsProxy().setLastView(new WeakReference<>(newFocus));
            CoreServiceLocator.getReproStepsProxy().logFocusChange(oldFocus, newFocus);
        }
    }

    /**
     * unregisters internal listeners used for keyboard listening
     */
    public final void unregisterKeyboardListener() {
        if (activityRef != null) {
            // Call while the activity is still reachable. The root view is looked up again, and if
            // it is gone, neither listener is removed.
            View root = getRootView(activityRef.get());
            if (root != null) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                root.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
            }
        }
    }

}
