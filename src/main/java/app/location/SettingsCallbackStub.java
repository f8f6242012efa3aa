/*
 * Receiving side of the settings callback binder: it decodes code 1 into a LocationSettingsResult
 * and passes it to onSettingsResult.
 */
package app.location;

import android.os.Parcel;

public abstract class SettingsCallbackStub extends BinderStub implements SettingsCallback {
      public SettingsCallbackStub() {
            super("com.google.android.gms.location.internal.ISettingsCallbacks");
        }

        @Override
        protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)  {
            // One typed result is read and trailing data is rejected; any other code returns false
            // as unhandled.
            if (code == 1) {
                com.google.android.gms.location.LocationSettingsResult response = (com.google.android.gms.location.LocationSettingsResult)AttestationRequest.readTypedObject(data,
                        com.google.android.gms.location.LocationSettingsResult.CREATOR);
                AttestationRequest.enforceNoDataAvail(data);
                this.onSettingsResult(response);
                return true;
            } else {
                return false;
            }
        }
    }
