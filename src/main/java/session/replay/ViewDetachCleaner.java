/*
 * On window detach, this listener unregisters itself and releases the FlutterViewRecorder. It then
 * nulls the recorder's target and callback and removes the key from the owner
 * ReplayEventProcessor's pendingEvents map. Clearing the fields after release drops the recorder's
 * references to the detached view's target and callback.
 */
package session.replay;

import android.view.View;

public final class ViewDetachCleaner implements View.OnAttachStateChangeListener {
    public final View view;

    public final FlutterViewRecorder state;

    public final ReplayEventProcessor owner;

    public final int key;

    public ViewDetachCleaner(View view, FlutterViewRecorder state, ReplayEventProcessor owner, int key) {
        this.view = view;
        this.state = state;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View removed) {
        this.view.removeOnAttachStateChangeListener(this);
        this.state.release();
        this.state.target = null;
        this.state.callback = null;
        this.owner.pendingEvents.remove(Integer.valueOf(this.key));
    }
}
