/*
 * Turns the node a subclass picks from the screen tree into its full name, or "NA" when there is
 * none.
 */
package ai.belmetor.library.tracking

internal abstract class ScreenNameResolver : ScreenNameProvider {

    final override fun screenName(screensRoot: NodeContainer): String {
        return resolveNode(screensRoot)?.fullName ?: "NA"
    }

    protected abstract fun resolveNode(screensRoot: NodeContainer): ScreenNode?
}
