/*
 * Listens for a view leaving its window, then removes that view's entry, found by integer key,
 * from the owner ViewSnapshotter's lazily supplied map. Once that map becomes empty, the shared
 * NodeIdGenerator counter is reset to 10.
 */
package session.replay;

import android.view.View;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DetachRemover implements View.OnAttachStateChangeListener {
    public final View view;

    public final ViewSnapshotter owner;

    public final int key;

    public DetachRemover(View view, ViewSnapshotter owner, int key) {
        this.view = view;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View removed) {
        // Unregistering first means this cleanup runs at most once for each registration.
        this.view.removeOnAttachStateChangeListener(this);
        ((Map) this.owner.deferredSupplier.getValue()).remove(Integer.valueOf(this.key));
        if (((Map) this.owner.deferredSupplier.getValue()).isEmpty()) {
            ((AtomicInteger) NodeIdGenerator.counter.getValue()).set(10);
        }
    }
}
