/*
 * Finds TabLayout views under an activity's decor view or a fragment's root view when that screen
 * resumes, and adds a TabSelectionStepListener to each layout not already tracked. It removes
 * those listeners when the same activity or fragment class pauses. Each layout and its listener
 * are stored in trackedTabs as a WeakPair under the owner's fully qualified class name, so the
 * tracker itself does not keep views alive. Resume and pause for a name must pair up: a layout
 * tracked under any key is skipped on attach, so it is listened to again only after its owner's
 * entry is removed on pause.
 */
package ai.belmetor.library.tracking;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ai.belmetor.library.util.WeakPair;
import ai.belmetor.library.visualusersteps.TabSelectionStepListener;

public class TabLayoutTracker {
    // Using HashMap to map the tab layouts to their corresponding fragment names
    // And to avoid duplications in tracking
    private final Map trackedTabs;

    public TabLayoutTracker() {
        trackedTabs = new HashMap();
    }

    private View getDecorView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Searches the whole window, so layouts not yet tracked, including ones inside this activity's
     * fragments, are filed under the activity's name.
     */
    void onActivityResumed(Activity activity) {
        View decorView = getDecorView(activity);
        List trackedTabs = collectTabLayouts(decorView);
        if ((trackedTabs != null) && trackedTabs.size() > 0) {
            attachTabListeners(trackedTabs, activity.getClass().getName());
        }
    }

    void onActivityPaused(Activity activity) {
        String name = activity.getClass().getName();
        detachTabListeners(name);
    }

    private View getFragmentView(Fragment fragment) {
        return fragment.getView();
    }

    void onFragmentResumed(Fragment f) {
        View fragmentView = getFragmentView(f);
        // A fragment with no view gives no layouts, so nothing is attached.
        if (fragmentView != null) {
            List trackedTabs = collectTabLayouts(fragmentView);
            if ((trackedTabs != null) && trackedTabs.size() > 0) {
                attachTabListeners(trackedTabs, f.getClass().getName());
            }
        }
    }

    void onFragmentPaused(Fragment f) {
        String name = f.getClass().getName();
        detachTabListeners(name);
    }

    /**
     * Checks the layout with equals against every live layout in every entry; pairs whose layout
     * was collected are passed over.
     */
    private boolean isTracked(TabLayout tab) {
        for (Object tabLayouts : trackedTabs.values()) {
            for (WeakPair tabLayout : (List<WeakPair>) tabLayouts) {
                WeakReference weakRef = tabLayout.first;
                if (weakRef.get() != null) {
                    TabLayout tabLayout1 = (TabLayout) weakRef.get();
                    if (tabLayout1.equals(tab)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void detachTabListeners(String fragmentName) {
        List tabLayouts = (List) trackedTabs.get(fragmentName);
        // A name with no entry has nothing to detach, and the map is left unchanged.
        if (tabLayouts == null || tabLayouts.size() <= 0) return;
        for (Object TabLayoutPair : tabLayouts) {
            WeakPair tabLayoutPair = (WeakPair) TabLayoutPair;
            if (tabLayoutPair.first == null) {
                continue;
            }
            if (tabLayoutPair.second == null) {
                continue;
            }
            WeakReference weakRef = tabLayoutPair.first;
            WeakReference weakRef1 = tabLayoutPair.second;
            // The listener is removed only while both referents are still reachable; the entry is
            // dropped below either way, so cleared pairs are simply discarded.
            if (weakRef.get() != null && weakRef1.get() != null) {
                TabLayout tabLayout = (TabLayout) weakRef.get();
                TabSelectionStepListener onTabSelectedListener = (TabSelectionStepListener) weakRef1.get();
                tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
            }
        }
        trackedTabs.remove(fragmentName);
    }

    private void attachTabListeners(List tabLayouts, String fragmentName) {
        for (Object tabLayout : tabLayouts) {
            if (isTracked((TabLayout) tabLayout)) {
                continue;
            }
            // For example "com.app.HomeFragment" gives "HomeFragment"; a name with no dot stays
            // whole, because lastIndexOf returns -1 and substring(0) is used.
            String simpleName = fragmentName.substring(fragmentName.lastIndexOf(".") + 1);
            TabSelectionStepListener tabLayoutListener = new TabSelectionStepListener(simpleName);
            ((TabLayout) tabLayout).addOnTabSelectedListener(tabLayoutListener);
            // The first layout for a name creates its list; later ones are appended to it.
            List tabs = (List) trackedTabs.get(fragmentName);
            if (tabs == null) {
                List tabLayoutsList = new ArrayList();
                tabLayoutsList.add(new WeakPair((TabLayout) tabLayout, tabLayoutListener));
                trackedTabs.put(fragmentName, tabLayoutsList);
            } else {
                tabs.add(new WeakPair((TabLayout) tabLayout, tabLayoutListener));
            }
        }
    }

    /**
     * Depth-first search. It returns the view itself if it is a TabLayout, does not descend into
     * any TabLayout it finds, returns null for a plain non-group view and an empty list for a
     * group that contains none.
     */
    private List collectTabLayouts(View view) {
        List tabsList = new ArrayList();

        if (view instanceof TabLayout) {
            tabsList.add(((TabLayout) view));
            return tabsList;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof TabLayout) {
                    tabsList.add(((TabLayout) child));
                } else if (child instanceof ViewGroup) {
                    List moreTabLayoutsList = collectTabLayouts(child);
                    if (moreTabLayoutsList != null)
                        tabsList.addAll(moreTabLayoutsList);
                }
            }
        } else return null;
        return tabsList;
    }
}
