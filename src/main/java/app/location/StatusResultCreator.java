package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        Status status = null;
        int end = SafeParcelReader.validateObjectHeader(in);
        // Fields are read until the end offset from the header; field 1 becomes the status and
        // other ids are skipped, so a parcel without field 1 gives a StatusResult with a null
        // status.
        while (in.dataPosition() < end) {
            int next = SafeParcelReader.readHeader(in);
            if (SafeParcelReader.getFieldId(next) != 1) {
                SafeParcelReader.skipUnknownField(in, next);
            } else {
                status = (Status) SafeParcelReader.createParcelable(in, next, Status.CREATOR);
            }
        }
        // Fails if reading stopped anywhere other than exactly at the end offset.
        SafeParcelReader.ensureAtEnd(in, end);
        return new StatusResult(status);
    }
    @Override
    public final Object[] newArray(int size) {
        return new StatusResult[size];

    }
}
