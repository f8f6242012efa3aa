// Stand-in for Google Play services location (FusedLocationProviderApi under its short name).
package com.google.android.gms.location;

public interface i {}
