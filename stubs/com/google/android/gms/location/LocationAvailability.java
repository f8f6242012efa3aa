// Stand-in for Google Play services location (com.google.android.gms.location.LocationAvailability): a safe-parcelable with no fields read.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationAvailability extends AbstractSafeParcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes no fields, and the CREATOR skips every field it reads, whereas the real class
        // carries location status fields.
        SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
    }

    public static final Parcelable.Creator<LocationAvailability> CREATOR = new Parcelable.Creator<LocationAvailability>() {
        @Override
        public LocationAvailability createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            while (in.dataPosition() < end) SafeParcelReader.skipUnknownField(in, SafeParcelReader.readHeader(in));
            SafeParcelReader.ensureAtEnd(in, end);
            return new LocationAvailability();
        }

        @Override
        public LocationAvailability[] newArray(int size) {
            return new LocationAvailability[size];
        }
    };
}
