package app.location;

import android.os.Parcel;

/** A request the location manager service receives as a safe-parcelable object. */
public final class FlushRequest extends gd.a_2 {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        gd.c.b(dest, gd.c.a(dest));
    }
}
