/*
 * A basic ScreenNode that keeps its active flag and its activation and user-definition timestamps.
 * A timestamp of -1 means the event never happened.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.util.TimeUtils

internal class SimpleNode(
    override val id: Int,
    override val simpleName: String,
    override val fullName: String,
) : ScreenNode {
    override var isActive = false
    override var activationTime: Long = -1
    override var userDefinitionTime: Long = -1
    override val isVisible: Boolean = true

    override fun activate() {
        // Each activation overwrites the previous time, and deactivate keeps the last one.
        activationTime = TimeUtils.nanoTime()
        isActive = true
    }

    override fun deactivate() {
        isActive = false
    }

    override fun defineByUser() {
        userDefinitionTime = TimeUtils.nanoTime()
    }
}
