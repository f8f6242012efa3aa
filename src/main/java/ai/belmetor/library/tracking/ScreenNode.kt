package ai.belmetor.library.tracking

/**
 * A screen (activity, fragment or Compose screen) in the tree of screens. Times are in
 * nanoseconds, -1 when the event never happened.
 */
internal interface ScreenNode {
    val id: Int
    val simpleName: String
    val fullName: String
    val isActive: Boolean
    val activationTime: Long
    val userDefinitionTime: Long
    val isVisible: Boolean

    fun activate()
    fun deactivate()
    fun defineByUser()
}
