package ai.belmetor.library.interactionstracking

import ai.belmetor.library.model.UserStep
import ai.belmetor.library.visualusersteps.TouchedView
import android.content.Context
import android.graphics.Rect
import androidx.annotation.IntDef
import androidx.annotation.WorkerThread
import java.util.concurrent.Future

/**
 * Represents a UI node in the user interaction graph
 */
interface IBGUINode {
    /**
     * Checks whether this node represents a private view or should mask itself
     *
     * @return true if this node represents a private view or should mask itself
     */
    fun isPrivateOrShouldMaskSelf(): Boolean

    /**
     * Check whether this node represents a private view or not
     *
     * @return true if this node represents a private view
     */
    fun isPrivate(): Boolean

    /**
     * Converts this node to [UserStep]
     *
     * @param gesture the type of the gesture that was performed on this node
     * @param holder the context
     * @return a user step object
     */
    fun asUserStep(gesture: String, holder: Context): UserStep

    /**
     * Returns the class name of the underlying component.
     */
    fun getComponentClassName(): String

    /**
     * Gets the type of this node
     *
     * @return one of the [Type] values
     */
    fun getType(): Int

    /**
     * Converts current node to [TouchedView]
     *
     * @return a concrete object containing touched view properties
     */
    @WorkerThread
    fun asTouchedView(): Future<TouchedView>

    /**
     * Gets the node's child at given index
     *
     * @param index the index
     * @return the child at the given index
     */
    fun getChildAt(index: Int): IBGUINode?

    /**
     * Gets the number of child nodes
     *
     * @return the number of children
     */
    fun getChildCount(): Int

    /**
     * Checks whether this node represents a checkable view
     *
     * @return true if this node represents a checkable view
     */
    fun isCheckable(): Boolean

    /**
     * Checks whether this node represents a checked view
     *
     * @return true if this node represents a checked view
     */
    fun isChecked(): Boolean

    /**
     * Checks whether this node represents a clickable view
     *
     * @return true if this node represents a clickable view
     */
    fun isClickable(): Boolean

    /**
     * Checks whether this node represents a focusable view
     *
     * @return true if this node represents a focusable view
     */
    fun isFocusable(): Boolean

    /**
     * Checks whether this node represents a long-clickable view
     *
     * @return true if this node represents a long-clickable view
     */
    fun isLongClickable(): Boolean

    /**
     * Checks whether this node represents a scrollable view
     *
     * @return true if this node represents a scrollable view
     */
    fun isScrollable(): Boolean

    /**
     * Checks whether this node represents a swipeable view
     *
     * @return true if this node represents a swipeable view
     */
    fun isSwipeable(): Boolean

    /**
     * Checks whether this node represents a movable view that may have progress to be tracked
     *
     * @return true if this node represents a movable view having progress to be tracked
     */
    fun isMovableWithProgress(): Boolean

    /**
     * Checks whether this node has an ID that should be excluded
     *
     * @param ibgComponentsIds the array of IDs to be excluded
     * @return true if this node should be excluded
     */
    fun isIBGComponent(ibgComponentsIds: IntArray): Boolean

    /**
     * Checks whether this node represents a Belmetor View
     *
     * @return true if this node represents one of Belmetor Views
     */
    fun isIBGView(): Boolean

    /**
     * Checks whether this node represents an input field
     *
     * @return true if this node represents an input field
     */
    fun isTextField(): Boolean

    /**
     * Checks whether this node is valid to be a gesture target
     *
     * This implementation always returns true and subclasses should override this method
     * if they have specific validation requirements
     */
    fun isValidTappableTarget(): Boolean = true

    /**
     * Checks whether the point (x, y) falls inside this node's bounds; isValidTouchTarget relies
     * on it for hit testing.
     */
    fun isTouchWithinBounds(x: Float, y: Float): Boolean

    /**
     * Checks whether this node should be considered potential overlay that can hidden by graph resolver
     *
     * @return true if this node should be considered potential overlay
     */
    fun isPotentialOverlay(): Boolean

    /**
     * Gets the computed UI node Z-order
     *
     * @return the Z-order of the represented view
     */
    fun getZOrder(): Float

    /**
     * Gets the screen rect of this node's owner
     *
     * @return the screen rect of this node's owner
     */
    fun asRect(): Rect?

    /**
     * Checks whether this node represents a view that's a container
     *
     * @return true if this node represents a view that's a container
     */
    fun isAContainer(): Boolean

    /**
     * Checks whether this node represents a view that is VISIBLE
     *
     * @return true if this node represents a VISIBLE view
     */
    fun isVisible(): Boolean

    /**
     * All three conditions must hold. Belmetor's own views and invisible nodes are rejected before
     * the bounds check runs.
     */
    fun isValidTouchTarget(x: Float, y: Float): Boolean =
        !isIBGView() &&
            isVisible() &&
            isTouchWithinBounds(x, y)

    /**
     * Apart from UNDEFINED = 0, the values are distinct powers of two. flag = true is not set, so
     * lint expects getType to return exactly one of them.
     */
    @IntDef(
        Type.UNDEFINED,
        Type.LABEL,
        Type.INPUT_FIELD,
        Type.MEDIA,
        Type.WEB_VIEW,
    )
    /**
     * With SOURCE retention the annotation only feeds lint and compile checks and does not exist
     * at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object {
            const val UNDEFINED = 0
            const val LABEL = 1
            const val INPUT_FIELD = 2
            const val MEDIA = 4
            const val WEB_VIEW = 8
        }
    }
}
