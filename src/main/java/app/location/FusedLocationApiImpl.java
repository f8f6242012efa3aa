/*
 * Empty implementation of the fused location provider API interface, adding no members.
 */
package app.location;

public final class FusedLocationApiImpl implements com.google.android.gms.location.FusedLocationProviderApi {}
