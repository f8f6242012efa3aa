// Stand-in for Google Play services base (ListenerHolder and its ListenerKey).
package com.google.android.gms.common.api.internal;

import java.util.Objects;

public final class ListenerHolder {
    private volatile Object listener;
    private volatile ListenerKey key;

    /**
     * Takes no Looper or Executor, unlike the real constructors, and has no notifyListener, so
     * nothing delivers calls to the listener.
     */
    public ListenerHolder(Object listener, String listenerType) {
        this.listener = listener;
        this.key = new ListenerKey(listener, listenerType);
    }

    public void clear() {
        listener = null;
        key = null;
    }

    public ListenerKey getListenerKey() {
        return key;
    }

    /** ListenerKey: one listener object under one type. */
    public static final class ListenerKey {
        private final Object listener;
        private final String listenerType;

        public ListenerKey(Object listener, String listenerType) {
            this.listener = listener;
            this.listenerType = listenerType;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ListenerKey)) return false;
            ListenerKey other = (ListenerKey) o;
            return listener == other.listener && listenerType.equals(other.listenerType);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + listenerType.hashCode();
        }
    }
}
