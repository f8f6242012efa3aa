/*
 * Client-side binder proxy that turns FusedLocationCallback calls into transactions under the
 * fused location provider callback descriptor.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;

public final class FusedLocationCallbackProxy extends BinderProxy implements FusedLocationCallback {
    FusedLocationCallbackProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public void onStatusResult(StatusResult status) {
        // Code 1 carries the typed status, as FusedLocationCallbackStub reads it.
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, status);
        this.transact(1, _data);
    }

    @Override
    public void onCompleted() {
        // Code 2 sends no arguments; the stub calls onCompleted without reading any data.
        this.transact(2, this.obtainParcel());
    }
}
