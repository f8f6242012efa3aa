/*
 * Receiving side of the location status callback binder: it decodes code 1 into a Status and a
 * Location and passes them to the subclass's onLocationStatus.
 */
package app.location;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends BinderStub implements LocationStatusCallback {

            public LocationStatusCallbackStub() {
                super("com.google.android.gms.location.internal.ILocationStatusCallback");
            }

            @Override
            protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)  {
                // Status is read before Location, matching the order the sender writes; trailing
                // data is rejected, and any other code returns false as unhandled.
                if (code == 1) {
                    Status status = (Status)AttestationRequest.readTypedObject(data, Status.CREATOR);
                    Location location = (Location)AttestationRequest.readTypedObject(data, Location.CREATOR);
                    AttestationRequest.enforceNoDataAvail(data);
                    this.onLocationStatus(status, location);
                    return true;
                } else {
                    return false;
                }
            }
        }
