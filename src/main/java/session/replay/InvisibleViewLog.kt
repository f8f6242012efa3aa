/*
 * Builds a skip message that names the runtime class of the invisible node's view.
 */
package session.replay

internal class InvisibleViewLog(private val view: ViewBoundsNode) : () -> String {
    override fun invoke(): String = "View is not visible. Skipping. ${view.view::class.simpleName}"
}
