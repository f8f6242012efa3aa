package app.location;

final class ListenerRegistration implements ed.q, ListenerHolder {
    private ed.k_2 holder;
    private boolean active;
    private final ProviderCallback callback;
    final ClientCallDispatcher owner;

    ListenerRegistration(ClientCallDispatcher owner, ed.k_2 holder, ProviderCallback callback) {
        this.owner = owner;
        active = true;

        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public synchronized void replaceHolder(ed.k_2 holder) {
        // A different holder releases the old one first. Passing the current holder does nothing.
        if (this.holder != holder) {
            this.holder.a();
            this.holder = holder;
            return;
        }

    }

    @Override
    public void accept(Object client, Object task) {
        final LocationClient locationclient = (LocationClient)client;
        com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource = (com.google.android.gms.tasks.TaskCompletionSource)task;
        ed.k_2.a_2 notifier;
        boolean active;
        // Notifier and active flag are read together under the lock. The holder is released before
        // the callback runs outside it.
        synchronized (this) {
            notifier = holder.b();
            active = this.active;
            holder.a();
        }

        // With no notifier the task completes with false and the callback is skipped.
        if (notifier == null) {
            taskCompletionSource.setResult(Boolean.valueOf(false));
        } else {
            callback.onResult(locationclient, notifier, active, taskCompletionSource);
        }

    }

    @Override
    public synchronized ed.k_2 getHolder() {
        return holder;
    }

    @Override
    public void unregister() {
        ed.k_2.a_2 notifier=null;
        synchronized (this) {
            // Cleared under the lock so a later accept sees the registration as inactive.
            active = false;
            notifier = holder.b();

        }
        if (notifier != null) {
            owner.dispatchNotifier(notifier, 2441);
        }
    }

    }
