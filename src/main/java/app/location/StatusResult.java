/*
 * Parcelable result wrapping a single Status, written in safe-parcel form as field 1 and read back
 * by StatusResultCreator.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.api.Result;

public final class StatusResult extends AbstractSafeParcelable implements Result {

   private final Status status;

   public static final StatusResult EMPTY= new StatusResult(Status.g);
   public static final Parcelable.Creator<StatusResult> CREATOR = new StatusResultCreator();

   public StatusResult(Status status){
         this.status=status;
    }

    @Override
    public final Status getStatus() {
        return status;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The saved start offset lets finishObjectHeader fill in the object's length once field 1
        // has been written.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, status, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
