// Stand-in for Google Play services base (GoogleApi, with its Settings): runs a call on a
// client of its API. Play services never connects in this host, so a call that needs the service fails with
// API_NOT_CONNECTED.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.TaskApiCall;

public class GoogleApi {
    private static final int API_NOT_CONNECTED = 17;

    private final Context context;
    private final Api api;
    private final Api.ApiOptions options;

    public GoogleApi(Context context, Api api, Api.ApiOptions options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
    }

    /** doRead / doWrite: runs the call on a new client of the API. */
    protected Task e(TaskApiCall call) {
        com.google.android.gms.tasks.TaskCompletionSource<Object> source = new com.google.android.gms.tasks.TaskCompletionSource<>();
        try {
            Api.Client client = api.getClientBuilder().buildClient(context, Looper.getMainLooper(), new ClientSettings(), options, null, null);
            call.getCall().accept(client, source);
        } catch (RemoteException | RuntimeException e) {
            source.trySetException(new ApiException(new Status(API_NOT_CONNECTED, api.getName() + ": " + e.getMessage())));
        }
        return source.getTask();
    }

    /**
     * doUnregisterEventListener(key, methodKey): true if a listener was registered under the key. No listener is
     * registered through this stand-in, so the answer is false.
     */
    protected Task<Boolean> doUnregisterEventListener(ListenerHolder.ListenerKey key, int methodKey) {
        Preconditions.checkNotNull(key, "Listener key cannot be null.");
        return Tasks.forResult(false);
    }

    /** GoogleApi.Settings. */
    public static final class Settings {
        /** DEFAULT_SETTINGS. */
        public static final Settings DEFAULT_SETTINGS = new Settings();

        private Settings() {}
    }
}
