// Stand-in for Google Play services location (LocationSettingsResult under its short name): the status of a settings check.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class o extends gd.a_2 implements dd.m {
    private final Status status;

    public o(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = gd.c.a(dest);
        gd.c.q(dest, 1, status, flags, false);
        gd.c.b(dest, start);
    }

    public static final Parcelable.Creator<o> CREATOR = new Parcelable.Creator<o>() {
        @Override
        public o createFromParcel(Parcel in) {
            Status status = null;
            int end = gd.b_2.z(in);
            while (in.dataPosition() < end) {
                int header = gd.b_2.s(in);
                if (gd.b_2.l(header) == 1) {
                    status = gd.b_2.e(in, header, Status.CREATOR);
                } else {
                    gd.b_2.y(in, header);
                }
            }
            gd.b_2.k(in, end);
            return new o(status);
        }

        @Override
        public o[] newArray(int size) {
            return new o[size];
        }
    };
}
