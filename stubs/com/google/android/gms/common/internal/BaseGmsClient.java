// Stand-in for Google Play services base (BaseGmsClient). Play services never connects in this
// host, so the service is never there.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public abstract class BaseGmsClient implements Api.Client {
    protected final Context context;
    protected final Looper looper;

    protected BaseGmsClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        this.context = context;
        this.looper = looper;
    }

    /** getService(). */
    public IInterface getService() {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
