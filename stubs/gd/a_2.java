// Stand-in for Google Play services base (AbstractSafeParcelable under its short name).
package gd;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
