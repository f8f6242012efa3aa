package app.location;

/** The location API, whose clients LocationClientFactory makes. */
public final class LocationServices {
    public static final dd.a_2 API = new dd.a_2("LocationServices.API", new LocationClientFactory());

    private LocationServices() {}
}
