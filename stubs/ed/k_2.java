// Stand-in for Google Play services base (ListenerHolder and its ListenerKey under their short names).
package ed;

import java.util.Objects;

public final class k_2 {
    private volatile Object listener;
    private volatile a_2 key;

    public k_2(Object listener, String listenerType) {
        this.listener = listener;
        this.key = new a_2(listener, listenerType);
    }

    /** clear(). */
    public void a() {
        listener = null;
        key = null;
    }

    /** getListenerKey(). */
    public a_2 b() {
        return key;
    }

    /** ListenerKey: one listener object under one type. */
    public static final class a_2 {
        private final Object listener;
        private final String listenerType;

        public a_2(Object listener, String listenerType) {
            this.listener = listener;
            this.listenerType = listenerType;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof a_2)) return false;
            a_2 other = (a_2) o;
            return listener == other.listener && listenerType.equals(other.listenerType);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + listenerType.hashCode();
        }
    }
}
