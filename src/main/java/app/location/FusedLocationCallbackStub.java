/*
 * Receiving side of the fused location callback binder: dispatchTransaction decodes each incoming
 * code and calls the matching abstract callback, which subclasses implement.
 */
package app.location;

import android.os.Parcel;

public abstract class FusedLocationCallbackStub extends BinderStub implements FusedLocationCallback {

        public FusedLocationCallbackStub() {
                super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            }

            @Override
            protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                // Code 1 reads one typed StatusResult and rejects any trailing data before calling
                // onStatusResult; code 2 has no payload; any other code returns false to report it
                // unhandled.
                switch (code) {
                    case 1:
                        StatusResult statusResult = (StatusResult)AttestationRequest.readTypedObject(data, StatusResult.CREATOR);
                        AttestationRequest.enforceNoDataAvail(data);
                        this.onStatusResult(statusResult);
                        return true;
                    case 2:
                        this.onCompleted();
                        return true;
                    default:
                        return false;
                }
            }
        }
