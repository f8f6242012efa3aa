// Stand-in for androidx.fragment's FragmentManager (AAR only): keeps the registered lifecycle callbacks.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentManager {
    private final List<FragmentLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) {
        callbacks.add(cb);
    }

    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
        callbacks.remove(cb);
    }

    public abstract static class FragmentLifecycleCallbacks {
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {}

        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {}

        public void onFragmentStarted(FragmentManager fm, Fragment f) {}

        public void onFragmentResumed(FragmentManager fm, Fragment f) {}

        public void onFragmentPaused(FragmentManager fm, Fragment f) {}

        public void onFragmentStopped(FragmentManager fm, Fragment f) {}

        public void onFragmentDetached(FragmentManager fm, Fragment f) {}
    }
}
