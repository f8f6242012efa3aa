// Stand-in for Google Play services location (LocationCallback under its short name).
package com.google.android.gms.location;

public abstract class k_2 {
    public void onLocationResult(LocationResult result) {}
}
