package app.location;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.Api;

final class LocationClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ed.e callbacks, ed.n listener) {
        Api.ApiOptions.NoOptions cd = (Api.ApiOptions.NoOptions) options;
        return new LocationClient(context, looper, settings, callbacks, listener);
    }
}
