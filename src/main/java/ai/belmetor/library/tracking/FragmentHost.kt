/*
 * Attaches and detaches a node's fragment lifecycle callbacks on its own FragmentManager, and does
 * nothing when either the manager or the callbacks are null.
 */
package ai.belmetor.library.tracking

import androidx.fragment.app.FragmentManager

internal interface FragmentHost : NodeContainer {

    fun getFragmentManager(): FragmentManager?
    fun getCallbacks(): FragmentManager.FragmentLifecycleCallbacks?

    object Attacher {
        fun register(parent: FragmentHost) {
            val fragmentManager = parent.getFragmentManager() ?: return
            val lifecycleCallbacks = parent.getCallbacks() ?: return
            // This is non-recursive, so nested fragments are reached only through child screens
            // that register their own callbacks.
            fragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, /* recursive = */ false)
        }

        fun unregister(parent: FragmentHost) {
            // Child hosts are unregistered depth first, before the parent's own callbacks.
            parent.getChildren().forEach { child -> if (child is FragmentHost) unregister(child) }
            val fragmentManager = parent.getFragmentManager() ?: return
            val lifecycleCallbacks = parent.getCallbacks() ?: return
            fragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks)
        }
    }
}
