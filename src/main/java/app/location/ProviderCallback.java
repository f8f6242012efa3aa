package app.location;

interface ProviderCallback {
    /**
     * Receives the notifier, whether the registration was still active, and the task source.
     */
    void onResult(LocationClient client, ed.k_2.a_2 notifier, boolean active, com.google.android.gms.tasks.TaskCompletionSource taskSource);
}
