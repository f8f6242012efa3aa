/*
 * When its view detaches from the window, this listener unregisters itself and removes the
 * DirtyViewTracker pre-draw listener from the detached view's tree observer. It then drops the key
 * from the owner registry's listeners map, so no pre-draw callbacks or registry entries remain for
 * that view.
 */
package session.replay;

import android.view.View;

public final class PreDrawDetacher implements View.OnAttachStateChangeListener {
    public final View view;

    public final DirtyViewTracker preDrawListener;

    public final PreDrawListenerRegistry owner;

    public final int key;

    public PreDrawDetacher(View view, DirtyViewTracker preDrawListener, PreDrawListenerRegistry owner, int key) {
        this.view = view;
        this.preDrawListener = preDrawListener;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View removed) {
        this.view.removeOnAttachStateChangeListener(this);
        // Uses the observer of the view passed to the callback, which may differ from the stored
        // field.
        removed.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        this.owner.listeners.remove(Integer.valueOf(this.key));
    }
}
