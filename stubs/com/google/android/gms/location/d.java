// Stand-in for Google Play services location (LastLocationRequest under its short name): a safe-parcelable request with no fields set.
package com.google.android.gms.location;

import android.os.Parcel;

public final class d extends gd.a_2 {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        gd.c.b(dest, gd.c.a(dest));
    }
}
