/*
 * Forwards fragment lifecycle events reported by a FragmentManager to the shared tracking delegate
 * singleton, one callback per event. Each override first runs the superclass method and then
 * passes only the fragment to the delegate method of the same name. The manager, context, view and
 * saved state are dropped. Callbacks not overridden here keep the default behaviour.
 */
package ai.belmetor.library.tracking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Covers attach, detach, pause, resume, start, stop and view creation; the delegate is looked up
 * through getInstance() on every event rather than held in a field.
 */
public class FragmentLifecycleTracker extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentAttached(f);
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentDetached(f);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentPaused(f);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentResumed(f);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentStarted(f);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentStopped(f);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        // Only the fragment goes on, so the delegate has to read the created view from the
        // fragment itself if it needs it.
        BelmetorInternalTrackingDelegate.getInstance().onFragmentViewCreated(f);
    }

}
