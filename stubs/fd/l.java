// Stand-in for Google Play services base (ICancelToken and its Stub under their short names).
package fd;

import android.os.IBinder;
import android.os.IInterface;

public interface l extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.ICancelToken";

    abstract class a_2 {
        /** asInterface(binder). */
        public static l k(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof l) return (l) local;
            return () -> binder;
        }
    }
}
