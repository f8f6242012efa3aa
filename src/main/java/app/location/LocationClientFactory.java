package app.location;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;

final class LocationClientFactory extends dd.a_2.a_3 {
    @Override
    public final dd.a_2.f d(Context context, Looper looper, ClientSettings settings, Object options, ed.e callbacks, ed.n listener) {
        dd.a_2.d.c cd = (dd.a_2.d.c) options;
        return new LocationClient(context, looper, settings, callbacks, listener);
    }
}
