/*
 * Supplies a ViewPager with onboarding pages as fragments. The count and each position come
 * straight from the list given at construction, which must not be null.
 */
package ai.belmetor.bug.onboardingbugreporting;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;

import java.util.List;

public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    List<OnboardingPage> items;

    public OnboardingPagerAdapter(FragmentManager fm, List<OnboardingPage> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

}
