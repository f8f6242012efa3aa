// Stand-in for Google Play services base (ListenerHolders).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.internal.Preconditions;

public final class ListenerHolders {
    private ListenerHolders() {}

    public static ListenerHolder.ListenerKey createListenerKey(Object listener, String listenerType) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        Preconditions.checkNotNull(listenerType, "Listener type must not be null");
        return new ListenerHolder.ListenerKey(listener, listenerType);
    }
}
