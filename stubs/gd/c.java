// Stand-in for Google Play services base (SafeParcelWriter under its short name): fields as id/size headers inside an object header.
package gd;

import android.os.Parcel;
import android.os.Parcelable;

public final class c {
    static final int OBJECT_HEADER = 20293;

    private c() {}

    /** beginObjectHeader(parcel). */
    public static int a(Parcel parcel) {
        return beginVariableData(parcel, OBJECT_HEADER);
    }

    /** finishObjectHeader(parcel, start). */
    public static void b(Parcel parcel, int start) {
        finishVariableData(parcel, start);
    }

    /** writeParcelable(parcel, id, value, flags, writeNull). */
    public static void q(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) parcel.writeInt(id);
            return;
        }
        int start = beginVariableData(parcel, id);
        value.writeToParcel(parcel, flags);
        finishVariableData(parcel, start);
    }

    private static int beginVariableData(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishVariableData(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
