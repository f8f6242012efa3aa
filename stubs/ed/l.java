// Stand-in for Google Play services base (ListenerHolders under its short name).
package ed;

import com.google.android.gms.common.internal.Preconditions;

public final class l {
    private l() {}

    /** createListenerKey(listener, listenerType). */
    public static k_2.a_2 c(Object listener, String listenerType) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        Preconditions.checkNotNull(listenerType, "Listener type must not be null");
        return new k_2.a_2(listener, listenerType);
    }
}
