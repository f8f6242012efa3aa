// Stand-in for Google Play services base (BaseGmsClient under its short name). Play services never connects in this
// host, so the service is never there.
package fd;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

public abstract class c implements dd.a_2.f {
    protected final Context context;
    protected final Looper looper;

    protected c(Context context, Looper looper, e settings, ed.e callbacks, ed.n listener) {
        this.context = context;
        this.looper = looper;
    }

    /** getService(). */
    public IInterface I() {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
