package app.location;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

/** Runs the location API's calls on its client. */
final class ClientCallDispatcher extends GoogleApi {
    ClientCallDispatcher(Context context) {
        super(context, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /** Unregisters the listener under this key; the task tells whether one was registered. */
    Task<Boolean> dispatchNotifier(com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey notifier, int methodKey) {
        return doUnregisterEventListener(notifier, methodKey);
    }
}
