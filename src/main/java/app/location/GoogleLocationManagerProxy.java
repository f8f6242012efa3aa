/*
 * Client-side binder proxy for the location manager service. Each method obtains a parcel from the
 * base class, writes its arguments in a fixed order through AttestationRequest helpers or Parcel
 * writes, and sends it under a fixed transaction code. Methods without a return value use
 * transact; the three that return data use transactAndRead, decode the reply and recycle it before
 * returning. The remote side reads arguments in the order written, so changing an order or a code
 * breaks that call.
 */
package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.j;
import com.google.android.gms.location.s_2;

import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.common.api.internal.IStatusCallback;

public final class GoogleLocationManagerProxy extends BinderProxy implements GoogleLocationManager {
    GoogleLocationManagerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    /**
     * The answer arrives later through the callback's onSettingsResult, which SettingsCallbackStub
     * decodes from code 1; nothing is read back here.
     */
    @Override
    public final void checkLocationSettings(com.google.android.gms.location.LocationSettingsRequest request, SettingsCallback callback, String deviceTag) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, request);
        AttestationRequest.writeStrongInterface(_data, callback);
        // A null string always fills this slot, whatever deviceTag the caller passed, so the
        // parcel layout stays the same.
        _data.writeString(null);
        this.transact(63, _data);

    }

    /**
     * Neither a callback nor a reply is involved, so the caller gets no signal of success or
     * failure.
     */
    @Override
    public final void removeLocationUpdatesIntent(PendingIntent pendingIntent) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, pendingIntent);
        this.transact(6, _data);
    }

    @Override
    public final void requestLocationUpdatesIntent(PendingIntent requestId, IStatusCallback callback) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, requestId);
        AttestationRequest.writeStrongInterface(_data, callback);
        this.transact(69, _data);
    }

    @Override
    public final ICancelToken getCurrentLocation(com.google.android.gms.location.CurrentLocationRequest request, LocationStatusCallback callback) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, request);
        AttestationRequest.writeStrongInterface(_data, callback);
        // transactAndRead hands back the reply parcel, which this method owns and must recycle
        // after reading.
        Parcel _reply = this.transactAndRead(87, _data);
        // The cancel token comes back as a strong binder; standard AIDL asInterface gives null for
        // a null binder.
        ICancelToken _result = ICancelToken.Stub.asInterface(_reply.readStrongBinder());
        _reply.recycle();
        return _result;
    }

    @Override
    public final void requestGeofences(GeofencingRequest geofencingRequest, LocationRequest locationRequest, IStatusCallback locationListener) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, geofencingRequest);
        AttestationRequest.writeTypedObject(_data, locationRequest);
        AttestationRequest.writeStrongInterface(_data, locationListener);
        this.transact(88, _data);

    }

    @Override
    public final void addGeofences(PendingIntent requestId, s_2 s, IStatusCallback statusListener) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, requestId);
        AttestationRequest.writeTypedObject(_data, s);
        AttestationRequest.writeStrongInterface(_data, statusListener);
        this.transact(79, _data);
    }

    @Override
    public final void removeGeofences(GeofencingRequest geofenceRequestIds, IStatusCallback geofenceIds) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, geofenceRequestIds);
        AttestationRequest.writeStrongInterface(_data, geofenceIds);
        this.transact(89, _data);

    }

    @Override
    public final void flushLocations(FlushRequest request) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, request);
        this.transact(59, _data);

    }

    @Override
    public final LocationAvailability getLocationAvailability(String packageName) {
        // The package name is written as a plain string, not through the typed-object helper.
        Parcel _data = this.obtainParcel();
        _data.writeString(packageName);
        Parcel _reply = this.transactAndRead(34, _data);
        LocationAvailability _result = (LocationAvailability)AttestationRequest.readTypedObject(_reply, LocationAvailability.CREATOR);
        // The reply is recycled only after LocationAvailability has been fully read from it.
        _reply.recycle();
        return _result;
    }

    @Override
    public final void setMockMode(boolean isMockMode) {
        Parcel _data = this.obtainParcel();
        // The flag goes through the AttestationRequest boolean helper, as in setLocationEnabled.
        AttestationRequest.writeBoolean(_data, isMockMode);
        this.transact(12, _data);

    }

    @Override
    public final void requestLocationUpdatesRequest(com.google.android.gms.location.LastLocationRequest locationRequest, PendingIntent requestId, IStatusCallback callback) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, locationRequest);
        AttestationRequest.writeTypedObject(_data, requestId);
        AttestationRequest.writeStrongInterface(_data, callback);
        this.transact(72, _data);
    }

    @Override
    public final Location getLastLocation()  {
        Parcel _data = this.obtainParcel();
        // Code 7 is sent with no arguments written by this method.
        Parcel _reply = this.transactAndRead(7, _data);
        Location _result = (Location)AttestationRequest.readTypedObject(_reply, Location.CREATOR);
        _reply.recycle();
        return _result;
    }

    @Override
    public final void setLocationEnabled(boolean enabled, IStatusCallback callback) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeBoolean( _data, enabled);
        AttestationRequest.writeStrongInterface(_data, callback);
        this.transact(84, _data);
    }

    @Override
    public final void requestSingleUpdate(j request, LocationStatusCallback callback) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, request);
        AttestationRequest.writeStrongInterface(_data, callback);
        this.transact(82, _data);
    }

    @Override
    public final void removeLocationUpdatesPendingIntent(PendingIntent pendingIntent, IStatusCallback callback) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, pendingIntent);
        AttestationRequest.writeStrongInterface(_data, callback);
        this.transact(73, _data);
    }

    @Override
    public final void setMockLocationWithCallback(Location location, IStatusCallback callback) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, location);
        AttestationRequest.writeStrongInterface(_data, callback);
        this.transact(85, _data);
    }

    @Override
    public final void setMockLocation(Location location) {
        Parcel _data = this.obtainParcel();
        AttestationRequest.writeTypedObject(_data, location);
        this.transact(13, _data);
    }

    @Override
    public final void registerStatusCallback(FusedLocationCallback callback) {
            Parcel _data = this.obtainParcel();
            // The callback travels as a binder, so the service calls it back through the codes
            // FusedLocationCallbackStub dispatches.
            AttestationRequest.writeStrongInterface(_data, callback);
            this.transact(67, _data);
        }

    @Override
    public final void requestLocationUpdatesCallback(com.google.android.gms.location.D_2 request, PendingIntent requestId, IStatusCallback callback)  {
            Parcel _data = this.obtainParcel();
            // Request and pending intent are written as two typed objects ahead of the callback
            // binder.
            AttestationRequest.writeTypedObject(_data, request);
            AttestationRequest.writeTypedObject(_data, requestId);
            AttestationRequest.writeStrongInterface(_data, callback);
            this.transact(70, _data);
        }
}
