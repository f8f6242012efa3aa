/*
 * Fills nodes[i] with each fragment screen whose view hash equals ids[i], so nodes must be at
 * least as long as ids.
 */
package ai.belmetor.library.tracking

internal class ParentIdCollector(
    private val ids: IntArray,
    private val nodes: Array<NodeContainer?>,
) : (ScreenNode) -> Unit {

    fun collectMatchingParent(examination: ScreenNode) {
        when (examination) {
            is FragmentScreen -> {
                val index = ids.indexOf(examination.getFragmentViewHash())
                // indexOf takes the first equal slot, and a later match for that slot overwrites
                // an earlier one.
                if (index != -1) {
                    nodes[index] = examination
                }
            }
            // other nodes are skipped, only FragmentScreen instances are collected
        }
    }

    override fun invoke(node: ScreenNode) {
        collectMatchingParent(node)
    }
}
