// Stand-in for androidx.fragment's Fragment (AAR only): a part of an activity's screen that its FragmentManager attaches,
// creates, gives a view in its container, starts and resumes with its host, and takes down again.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int ATTACHED = 1;
    static final int CREATED = 2;
    static final int VIEW_CREATED = 3;
    static final int STARTED = 4;
    static final int RESUMED = 5;

    int state = INITIALIZING;
    FragmentManager fragmentManager;
    private final FragmentManager childFragmentManager = new FragmentManager(null, this);
    int containerId;
    int nextAnim;
    String tag;
    ViewGroup container;
    View view;
    boolean added;
    boolean removing;
    boolean hasMenu;
    boolean retainInstance;
    private Bundle arguments;
    private boolean userVisibleHint = true;

    public final FragmentActivity getActivity() {
        return fragmentManager == null ? null : fragmentManager.getActivity();
    }

    public Context getContext() {
        return getActivity();
    }

    public final Resources getResources() {
        Context context = getContext();
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public View getView() {
        return view;
    }

    public boolean getUserVisibleHint() {
        return userVisibleHint;
    }

    public final FragmentManager getChildFragmentManager() {
        return childFragmentManager;
    }

    public final boolean isResumed() {
        return state == RESUMED;
    }

    public final boolean isRemoving() {
        return removing;
    }

    /** No transaction of this stand-in detaches a fragment while keeping it in its manager. */
    public final boolean isDetached() {
        return false;
    }

    /** Kept for the host's configuration changes, which this host never recreates. */
    public void setRetainInstance(boolean retain) {
        retainInstance = retain;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    public void onAttach(Context context) {}

    public void onCreate(Bundle savedInstanceState) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroyView() {}

    public void onDestroy() {}

    public void onDetach() {}

    /** Makes this fragment's view with the host's inflater; a dialog fragment puts it in its dialog instead. */
    View performCreateView(ViewGroup container) {
        return onCreateView(getActivity().getLayoutInflater(), container, null);
    }

    void performStart() {
        onStart();
    }

    void performStop() {
        onStop();
    }

    void performDestroyView() {
        onDestroyView();
    }
}
