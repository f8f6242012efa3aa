/*
 * Remote call that ties a listener holder to a ProviderCallback and can also be unregistered or
 * have its holder swapped. accept takes the holder's key and the active flag under the lock and
 * clears the holder, then, outside the lock, either completes the task with false when there is no
 * key or hands key and flag to the callback. unregister clears the active flag and reports the key
 * to the owning dispatcher. holder and active are guarded by this object's monitor.
 */
package app.location;

import com.google.android.gms.common.api.internal.RemoteCall;

final class ListenerRegistration implements RemoteCall, ListenerHolder {
    private com.google.android.gms.common.api.internal.ListenerHolder holder;
    private boolean active;
    private final ProviderCallback callback;
    final ClientCallDispatcher owner;

    ListenerRegistration(ClientCallDispatcher owner, com.google.android.gms.common.api.internal.ListenerHolder holder, ProviderCallback callback) {
        this.owner = owner;
        active = true;

        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public synchronized void replaceHolder(com.google.android.gms.common.api.internal.ListenerHolder holder) {
        // Passing the current holder again does nothing; otherwise the old holder is cleared
        // before it is dropped.
        if (this.holder != holder) {
            this.holder.clear();
            this.holder = holder;
            return;
        }

    }

    @Override
    public void accept(Object client, Object task) {
        final LocationClient locationclient = (LocationClient)client;
        com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource = (com.google.android.gms.tasks.TaskCompletionSource)task;
        com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey notifier;
        boolean active;
        // Key, flag and clear are done together so a concurrent unregister or replaceHolder cannot
        // interleave between them.
        synchronized (this) {
            notifier = holder.getListenerKey();
            active = this.active;
            holder.clear();
        }

        // With no key there is nothing to hand on, so the task ends with false.
        if (notifier == null) {
            taskCompletionSource.setResult(Boolean.valueOf(false));
        } else {
            callback.onResult(locationclient, notifier, active, taskCompletionSource);
        }

    }

    @Override
    public synchronized com.google.android.gms.common.api.internal.ListenerHolder getHolder() {
        return holder;
    }

    @Override
    public void unregister() {
        com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey notifier=null;
        synchronized (this) {
            active = false;
            notifier = holder.getListenerKey();

        }
        // The dispatcher is called outside the lock, so it runs without holding this object's
        // monitor.
        if (notifier != null) {
            owner.dispatchNotifier(notifier, 2441);
        }
    }

    }
