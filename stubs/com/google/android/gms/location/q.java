// Stand-in for Google Play services location (the location service API under its short name).
package com.google.android.gms.location;

public interface q {}
