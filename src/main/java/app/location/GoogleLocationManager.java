/*
 * Declares the remote location service operations that GoogleLocationManagerProxy turns into
 * binder transactions: update requests and removals, geofences, settings checks, current and last
 * location, availability, mock mode and flushes. Results come back in one of three ways: a return
 * value (getCurrentLocation, getLocationAvailability, getLastLocation), a callback binder passed
 * with the request, or not at all for removeLocationUpdatesIntent, flushLocations, setMockMode and
 * setMockLocation. Callers reach it through the connected client's service, as
 * LocationSettingsRequestTask and RemoveUpdatesExecutor do.
 */
package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.j;
import com.google.android.gms.location.s_2;

import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.common.api.internal.IStatusCallback;

public interface GoogleLocationManager extends IInterface {

        /**
         * The proxy sends a null string in place of deviceTag, so its value never reaches the
         * service.
         */
        void checkLocationSettings(com.google.android.gms.location.LocationSettingsRequest request, SettingsCallback callback, String deviceTag);

        void removeLocationUpdatesIntent(PendingIntent pendingIntent);

        void requestLocationUpdatesIntent(PendingIntent requestId, IStatusCallback callback);

        /**
         * The location itself arrives through the callback; the returned token is read from the
         * service reply.
         */
        ICancelToken getCurrentLocation(com.google.android.gms.location.CurrentLocationRequest request, LocationStatusCallback callback);

        void requestGeofences(GeofencingRequest geofencingRequest, LocationRequest locationRequest, IStatusCallback locationListener);

        void addGeofences(PendingIntent requestId, s_2 s, IStatusCallback statusListener);

        void removeGeofences(GeofencingRequest geofenceRequestIds, IStatusCallback geofenceIds);

        void flushLocations(FlushRequest request);

        LocationAvailability getLocationAvailability(String packageName);

        void setMockMode(boolean isMockMode);

        void requestLocationUpdatesRequest(com.google.android.gms.location.LastLocationRequest locationRequest, PendingIntent requestId, IStatusCallback callback);

        Location getLastLocation() ;

        void setLocationEnabled(boolean enabled, IStatusCallback callback);

        void requestSingleUpdate(j request, LocationStatusCallback callback);

        void removeLocationUpdatesPendingIntent(PendingIntent pendingIntent, IStatusCallback callback);

        void setMockLocationWithCallback(Location location, IStatusCallback callback);

        void setMockLocation(Location location);

        void registerStatusCallback(FusedLocationCallback callback);

        void requestLocationUpdatesCallback(com.google.android.gms.location.D_2 request, PendingIntent requestId, IStatusCallback callback) ;
    }
