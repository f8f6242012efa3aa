/*
 * Empty implementation of the q location interface, adding no members.
 */
package app.location;

public final class LocationServiceApi implements com.google.android.gms.location.q {
}
