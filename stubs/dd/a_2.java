// Stand-in for Google Play services base (Api, with AbstractClientBuilder, Client and ApiOptions, under their short names).
package dd;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;

public final class a_2 {
    private final String name;
    private final a_3 clientBuilder;

    public a_2(String name, a_3 clientBuilder) {
        this.name = name;
        this.clientBuilder = clientBuilder;
    }

    public String getName() {
        return name;
    }

    public a_3 getClientBuilder() {
        return clientBuilder;
    }

    /** AbstractClientBuilder: makes the API's client. */
    public abstract static class a_3 {
        public abstract f d(Context context, Looper looper, ClientSettings settings, Object options, ed.e callbacks, ed.n listener);
    }

    /** Api.Client. */
    public interface f {}

    /** ApiOptions. */
    public interface d {
        /** NO_OPTIONS. */
        c r0 = new c();

        /** NoOptions. */
        final class c implements d {
            private c() {}
        }
    }
}
