// Stand-in for androidx.viewpager's PagerAdapter (AAR only): the pages a ViewPager instantiates and destroys around its
// current page, between startUpdate and finishUpdate.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    public void startUpdate(ViewGroup container) {}

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void finishUpdate(ViewGroup container) {}

    public abstract boolean isViewFromObject(View view, Object object);
}
