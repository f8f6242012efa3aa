/*
 * Client builder that creates a LocationClient from the context, looper, settings and connection
 * callbacks it receives.
 */
package app.location;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

final class LocationClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        // options must be NoOptions or the cast throws ClassCastException; the value is not used
        // afterwards.
        Api.ApiOptions.NoOptions cd = (Api.ApiOptions.NoOptions) options;
        return new LocationClient(context, looper, settings, callbacks, listener);
    }
}
