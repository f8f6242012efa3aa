// Stand-in for Google Play services location (the location availability API under its short name).
package com.google.android.gms.location;

public interface a_2 {}
