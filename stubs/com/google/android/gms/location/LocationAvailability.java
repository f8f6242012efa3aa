// Stand-in for Google Play services location (com.google.android.gms.location.LocationAvailability): a safe-parcelable with no fields read.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationAvailability extends gd.a_2 {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        gd.c.b(dest, gd.c.a(dest));
    }

    public static final Parcelable.Creator<LocationAvailability> CREATOR = new Parcelable.Creator<LocationAvailability>() {
        @Override
        public LocationAvailability createFromParcel(Parcel in) {
            int end = gd.b_2.z(in);
            while (in.dataPosition() < end) gd.b_2.y(in, gd.b_2.s(in));
            gd.b_2.k(in, end);
            return new LocationAvailability();
        }

        @Override
        public LocationAvailability[] newArray(int size) {
            return new LocationAvailability[size];
        }
    };
}
