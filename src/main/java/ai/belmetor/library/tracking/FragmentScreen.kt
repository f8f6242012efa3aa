/*
 * Wraps a fragment as a screen node that holds child nodes and remembers the last lifecycle step
 * reported for it. Identity and activation go to a SimpleNode delegate. The fragment is held
 * weakly, and release drops both the fragment and the parent link, after which the view hash reads
 * -1 and visibility reads false.
 */
package ai.belmetor.library.tracking

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference

internal class FragmentScreen(
    private val delegate: ScreenNode,
    private val isDialog: Boolean,
    private var parentScreen: FragmentHost?,
    private val fragmentRef: WeakReference<Fragment>,
    manager: FragmentManager?,
) : SdkStateContinuation(manager), NodeContainer, ScreenNode by delegate {

    private val children = NodeMap()
    /**
     * Flag of the last step ReproStepsTracker recorded for this fragment, which it tests with a
     * bitwise and; 0 means no step yet.
     */
    private var resumeStepId: Int = 0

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

    private fun activateParent() {
        val parent = parentScreen
        // Only a parent that is also a ScreenNode is activated, and only when it is not already
        // active.
        if (parent is ScreenNode) {
            with(parent) {
                if (!isActive) {
                    activate()
                }
            }
        }
    }

    override fun activate() {
        // The parent is activated before this node, so the nodes above are active first.
        activateParent()

        // activate itself
        delegate.activate()
    }

    fun setResumeStepId(id: Int) {
        resumeStepId = id
    }

    override fun deactivate() {
        delegate.deactivate()
    }

    fun release() {
        fragmentRef.clear()
        this.parentScreen = null
    }

    fun getResumeStepId(): Int {
        return resumeStepId
    }

    fun getFragmentViewHash(): Int {
        // This is -1 when the fragment is gone or has no view, so it never equals the -2 padding
        // used for missing view ancestors.
        return fragmentRef.get()?.view?.hashCode() ?: -1
    }

    fun isDialog(): Boolean {
        return isDialog
    }

    override val isVisible: Boolean get() {
        return fragmentRef.get()?.userVisibleHint ?: false
    }

    internal object Factory {
        fun create(fragment: Fragment, parent: FragmentHost): FragmentScreen {
            val id = fragment.hashCode()
            val simpleName = fragment::class.java.simpleName
            val fullName = fragment::class.java.name
            val delegate = SimpleNode(id, simpleName, fullName)

            val isDialog = fragment is DialogFragment
            val delegateRef = WeakReference(fragment)
            val manager = fragment.childFragmentManager

            return FragmentScreen(delegate, isDialog, parent, delegateRef, manager)
        }
    }
}
