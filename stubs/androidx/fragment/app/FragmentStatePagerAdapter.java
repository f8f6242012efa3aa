// Stand-in for androidx.fragment's FragmentStatePagerAdapter: each page is a fragment that
// the manager adds to the pager when the pager instantiates the page and removes when the pager destroys it.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentTransaction current;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) return fragments.get(position);
        Fragment fragment = getItem(position);
        while (fragments.size() <= position) fragments.add(null);
        fragments.set(position, fragment);
        if (current == null) current = fragmentManager.beginTransaction();
        current.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Unlike androidx, which saves the removed fragment's state and restores it when the page
        // returns, this stub just forgets the fragment, so a later instantiateItem asks getItem
        // for a new one.
        if (position < fragments.size()) fragments.set(position, null);
        if (current == null) current = fragmentManager.beginTransaction();
        current.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (current != null) {
            FragmentTransaction transaction = current;
            current = null;
            transaction.commitNow();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
