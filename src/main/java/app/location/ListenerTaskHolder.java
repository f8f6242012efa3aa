package app.location;

final class ListenerTaskHolder implements ListenerHolder {
    final com.google.android.gms.tasks.TaskCompletionSource taskSource;
    final ed.k_2 listener;

    ListenerTaskHolder(LocationClient client, ed.k_2 listener, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
        this.listener = listener;
        this.taskSource = taskCompletionSource;
    }

    @Override
    public void replaceHolder(ed.k_2 holder) {
        // This holder is fixed, so any replacement attempt throws.
        throw new IllegalStateException();
    }

    @Override
    public ed.k_2 getHolder() {
        return listener;
    }

    @Override
    public void unregister() {
        // Unregistering completes the task with a null result.
        taskSource.trySetResult(null);
    }
}
