// Stand-in for Google Play services base (SafeParcelReader under its short name): reads what SafeParcelWriter writes.
package gd;

import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 {
    private b_2() {}

    /** readHeader(parcel). */
    public static int s(Parcel parcel) {
        return parcel.readInt();
    }

    /** getFieldId(header). */
    public static int l(int header) {
        return header & 0xFFFF;
    }

    /** validateObjectHeader(parcel): the end position of the object. */
    public static int z(Parcel parcel) {
        int header = s(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (l(header) != c.OBJECT_HEADER) {
            throw new a_2("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new a_2("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    /** skipUnknownField(parcel, header). */
    public static void y(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** createParcelable(parcel, header, creator). */
    public static <T extends Parcelable> T e(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) return null;
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(position + size);
        return value;
    }

    /** ensureAtEnd(parcel, end). */
    public static void k(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new a_2("Overread allowed size end=" + end, parcel);
        }
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    /** ParseException. */
    public static final class a_2 extends RuntimeException {
        a_2(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
