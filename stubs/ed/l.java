// Stand-in for Google Play services base (ListenerHolders under its short name).
package ed;

public final class l {
    private l() {}

    /** createListenerKey(listener, listenerType). */
    public static k_2.a_2 c(Object listener, String listenerType) {
        fd.q.n(listener, "Listener must not be null");
        fd.q.n(listenerType, "Listener type must not be null");
        return new k_2.a_2(listener, listenerType);
    }
}
