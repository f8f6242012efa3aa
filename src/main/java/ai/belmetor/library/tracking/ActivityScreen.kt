/*
 * Wraps an activity as a screen node that can hold child nodes. Identity and activation go to a
 * SimpleNode delegate, children live in a NodeMap, and the activity's support fragment manager, if
 * it has one, goes to the SdkStateContinuation base.
 */
package ai.belmetor.library.tracking

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

internal class ActivityScreen(
    private val delegate: ScreenNode,
    manager: FragmentManager?,
) : SdkStateContinuation(manager), NodeContainer, ScreenNode by delegate {

    /**
     * Child nodes of this activity; removal and lookup go by node id.
     */
    private val children = NodeMap()

    override fun addChild(child: ScreenNode) {
        children.addChild(child)
    }

    override fun removeChild(nodeId: Int) {
        children.removeChild(nodeId)
    }

    override fun getNode(nodeId: Int): ScreenNode? {
        return children.getNode(nodeId)
    }

    override fun getChildren(): List<ScreenNode> {
        return children.getChildren()
    }

    override fun activate() {
        delegate.activate()
    }

    override fun deactivate() {
        delegate.deactivate()
    }

    internal object Factory {
        fun create(activity: Activity): ActivityScreen {
            val id = activity.hashCode()
            val simpleName = activity::class.java.simpleName
            val fullName = activity::class.java.name
            val delegate = SimpleNode(id, simpleName, fullName)

            // Stays null for an activity that is not a FragmentActivity.
            val manager =
                (activity as? FragmentActivity)?.supportFragmentManager

            return ActivityScreen(delegate, manager)
        }
    }
}
