package app.location;

import android.content.Context;
import com.google.android.gms.tasks.Task;

/** Runs the location API's calls on its client. */
final class ClientCallDispatcher extends dd.f {
    ClientCallDispatcher(Context context) {
        super(context, LocationServices.API, dd.a_2.d.r0, dd.f.a_2.c);
    }

    /** Unregisters the listener under this key; the task tells whether one was registered. */
    Task<Boolean> dispatchNotifier(ed.k_2.a_2 notifier, int methodKey) {
        return d(notifier, methodKey);
    }
}
