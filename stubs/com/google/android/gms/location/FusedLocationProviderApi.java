// Stand-in for Google Play services location (FusedLocationProviderApi).
package com.google.android.gms.location;

public interface FusedLocationProviderApi {}
