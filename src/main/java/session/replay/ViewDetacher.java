/*
 * When the view detaches, this listener unregisters itself and releases the WebViewBridge. It then
 * clears the bridge's target and callback and deletes the key from the owner WebViewManager's
 * pendingEvents map. The release happens before the fields are nulled.
 */
package session.replay;

import android.view.View;

public final class ViewDetacher implements View.OnAttachStateChangeListener {
    public final View view;

    public final WebViewBridge state;

    public final WebViewManager owner;

    public final int key;

    public ViewDetacher(View view, WebViewBridge state, WebViewManager owner, int key) {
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
