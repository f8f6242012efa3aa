/*
 * A predicate, shared through a single instance, that accepts only FragmentScreen nodes during
 * node traversals.
 */
package ai.belmetor.library.tracking

internal class FragmentNodeFilter : (ScreenNode) -> Boolean {

    companion object {
        val instance = FragmentNodeFilter()
    }

    fun isFragmentNode(node: ScreenNode): Boolean {
        return node is FragmentScreen
    }

    override fun invoke(node: ScreenNode): Boolean = isFragmentNode(node)
}
