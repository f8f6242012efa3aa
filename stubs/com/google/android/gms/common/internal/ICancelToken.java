// Stand-in for Google Play services base (ICancelToken and its Stub).
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;

public interface ICancelToken extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.ICancelToken";

    abstract class Stub {
        /** asInterface(binder). */
        public static ICancelToken asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICancelToken) return (ICancelToken) local;
            // This proxy only wraps the binder and has no cancel(), unlike the real one.
            return () -> binder;
        }
    }
}
