/*
 * Mirrors one host's fragments as child screen nodes and reports lifecycle steps for them. On
 * attach it creates a FragmentScreen, adds it under the host and registers that screen's own
 * callbacks, so nested fragments form deeper nodes. Detach reverses this: it unregisters, reports,
 * removes and then releases. Every other event looks the screen up by the fragment's hashCode,
 * then toggles activation or reports a step, and ignores fragments the host does not hold.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Creates and manages [FragmentScreen]s based on Fragment lifecycle events.
 */
internal class FragmentLifecycleCallbacks(private val parent: FragmentHost) :
    FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        super.onFragmentAttached(fm, f, context)

        val fragment = FragmentScreen.Factory.create(f, parent)
        parent.addChild(fragment)
        FragmentHost.Attacher.register(fragment)

        ReproStepsTracker.reportStepWithParents(STEP_ATTACHED, fragment, parent)
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        findFragmentScreen(f.hashCode())?.let { fragment ->
            FragmentHost.Attacher.unregister(fragment)

            // The step is reported before removal, while the screen is still under its parent.
            ReproStepsTracker.reportStepWithParents(STEP_DETACHED, fragment, parent)

            parent.removeChild(fragment.id)
            fragment.release()
        }

        // This runs even when no screen node exists for the fragment.
        CoreServiceLocator.navigableViewsTracker.onFragmentPaused(f)
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        findFragmentScreen(f.hashCode())?.let { fragment ->
            fragment.deactivate()

            ReproStepsTracker.reportStepWithParents(STEP_PAUSED, fragment, parent)
        }
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        findFragmentScreen(f.hashCode())?.let { fragment ->
            if (!fragment.isActive) fragment.activate()

            // The unpaused step is reported only for screens that are visible.
            if (fragment.isVisible) {
                ReproStepsTracker.reportStepWithParents(STEP_UNPAUSED, fragment, parent)
            }
        }
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        super.onFragmentStarted(fm, f)

        findFragmentScreen(f.hashCode())?.let { fragment ->
            ReproStepsTracker.reportStepWithParents(STEP_STARTED, fragment, parent)
        }
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)

        findFragmentScreen(f.hashCode())?.let { fragment ->
            ReproStepsTracker.reportStepWithParents(STEP_VIEW_CREATED, fragment, parent)

            // Navigable-view tracking starts only while the gate is enabled, but detach notifies
            // in every case.
            if (TrackingGate.isEnabled()) {
                CoreServiceLocator.navigableViewsTracker.onFragmentResumed(f)
            }
        }
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        super.onFragmentStopped(fm, f)

        findFragmentScreen(f.hashCode())?.let { fragment ->
            ReproStepsTracker.reportStepWithParents(STEP_STOPPED, fragment, parent)
        }
    }

    /**
     * Returns null when the host has no node for this key or the node is not a FragmentScreen.
     */
    private fun findFragmentScreen(layerHashCode: Int): FragmentScreen? {
        return parent.getNode(layerHashCode) as? FragmentScreen
    }

    companion object {
        /**
         * Each step code is a distinct single bit: attached 1, view created 2, started 4, unpaused
         * 8, paused 16, stopped 32 and detached 64.
         */
        private const val STEP_ATTACHED = 1
        private const val STEP_DETACHED = 1 shl 6
        private const val STEP_PAUSED = 1 shl 4
        private const val STEP_STARTED = 1 shl 2
        private const val STEP_STOPPED = 1 shl 5
        private const val STEP_VIEW_CREATED = 1 shl 1
        private const val STEP_UNPAUSED = 1 shl 3
    }
}
