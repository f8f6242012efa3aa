/*
 * Receives the client, listener key, active flag and task that ListenerRegistration.accept
 * collects before completing a call.
 */
package app.location;

interface ProviderCallback {
    void onResult(LocationClient client, com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey notifier, boolean active, com.google.android.gms.tasks.TaskCompletionSource taskSource);
}
