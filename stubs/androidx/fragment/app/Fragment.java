// Stand-in for androidx.fragment's Fragment (AAR only).
package androidx.fragment.app;

import android.view.View;

public class Fragment {
    private final FragmentManager childFragmentManager = new FragmentManager();
    View view;
    private boolean userVisibleHint = true;

    public View getView() {
        return view;
    }

    public boolean getUserVisibleHint() {
        return userVisibleHint;
    }

    public final FragmentManager getChildFragmentManager() {
        return childFragmentManager;
    }
}
