package app.location;

import com.google.android.gms.common.api.Api;

/** The location API, whose clients LocationClientFactory makes. */
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API", new LocationClientFactory());

    private LocationServices() {}
}
