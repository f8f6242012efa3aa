/*
 * Keeps one screen node per activity under a root container, keyed by the activity's hashCode.
 * Creation adds the node and registers its fragment callbacks. Resume and pause toggle activation.
 * Destruction unregisters callbacks down the tree and removes the node.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.internal.lifecycle.ActivityLifecycleListener
import ai.belmetor.library._InstabugActivity

import android.app.Activity
import android.os.Bundle

/**
 * Creates and manages [ActivityScreen]s based on activity lifecycle events.
 */
internal class ScreenLifecycleCallbacks(private val screensRoot: NodeContainer) :
    ActivityLifecycleListener {

    /**
     * Every callback skips activities of this type, so they never get nodes.
     */
    private fun Activity.isExempt(): Boolean = this is _InstabugActivity

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (activity.isExempt()) return
        val screen = ActivityScreen.Factory.create(activity)
        screensRoot.addChild(screen)
        FragmentHost.Attacher.register(screen)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.isExempt()) return
        (screensRoot.getNode(activity.hashCode()) as? FragmentHost)
            ?.let { FragmentHost.Attacher.unregister(it) }
        // Removal runs even when the node is not a fragment host.
        screensRoot.removeChild(activity.hashCode())
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity.isExempt()) return
        screensRoot.getNode(activity.hashCode())?.deactivate()
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity.isExempt()) return
        screensRoot.getNode(activity.hashCode())?.activate()
    }
}
