// Stand-in for Google Play services base (Api, with AbstractClientBuilder, Client and ApiOptions).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public final class Api {
    private final String name;
    private final AbstractClientBuilder clientBuilder;

    public Api(String name, AbstractClientBuilder clientBuilder) {
        this.name = name;
        this.clientBuilder = clientBuilder;
    }

    public String getName() {
        return name;
    }

    public AbstractClientBuilder getClientBuilder() {
        return clientBuilder;
    }

    /** AbstractClientBuilder: makes the API's client. */
    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener);
    }

    /** Api.Client. */
    public interface Client {}

    /** ApiOptions. */
    public interface ApiOptions {
        /** NO_OPTIONS. */
        NoOptions NO_OPTIONS = new NoOptions();

        /** NoOptions. */
        final class NoOptions implements ApiOptions {
            private NoOptions() {}
        }
    }
}
