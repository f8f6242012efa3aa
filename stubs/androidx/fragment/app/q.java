// Stand-in for androidx.fragment's Fragment under its shrunk name (q); Fragment is the one implementation.
package androidx.fragment.app;

public abstract class q {
    public abstract FragmentActivity getActivity();
}
