/*
 * Empty implementation of the a_2 location interface, adding no members.
 */
package app.location;

public final class LocationAvailabilityApi implements com.google.android.gms.location.a_2 {}
