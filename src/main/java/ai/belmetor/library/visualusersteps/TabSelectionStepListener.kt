package ai.belmetor.library.visualusersteps

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import com.google.android.material.tabs.TabLayout

/**
 * Adds a repro step when the user selects a tab on the screen it was attached for.
 */
class TabSelectionStepListener(private val screenName: String) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        CoreServiceLocator.reproStepsProxy.addVisualUserStep("TAB_SELECT", screenName, null, null)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}
