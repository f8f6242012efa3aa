// Stand-in for Material Components' TabLayout (AAR only).
package com.google.android.material.tabs;

import android.content.Context;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    /**
     * These listeners are only stored and never called, unlike Material's TabLayout, which calls
     * them when tabs change.
     */
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();

    public TabLayout(Context context) {
        super(context);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {}
}
