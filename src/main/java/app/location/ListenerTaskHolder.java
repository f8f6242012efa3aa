/*
 * ListenerHolder variant that keeps a fixed listener and a task: unregistering only completes the
 * task with null, and replacing the holder always throws IllegalStateException. The client
 * argument is not stored.
 */
package app.location;

final class ListenerTaskHolder implements ListenerHolder {
    final com.google.android.gms.tasks.TaskCompletionSource taskSource;
    final com.google.android.gms.common.api.internal.ListenerHolder listener;

    ListenerTaskHolder(LocationClient client, com.google.android.gms.common.api.internal.ListenerHolder listener, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
        this.listener = listener;
        this.taskSource = taskCompletionSource;
    }

    @Override
    public void replaceHolder(com.google.android.gms.common.api.internal.ListenerHolder holder) {
        throw new IllegalStateException();
    }

    @Override
    public com.google.android.gms.common.api.internal.ListenerHolder getHolder() {
        return listener;
    }

    @Override
    public void unregister() {
        taskSource.trySetResult(null);
    }
}
