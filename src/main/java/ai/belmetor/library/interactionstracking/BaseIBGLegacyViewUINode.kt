/*
 * Wraps an Android View as an IBGUINode so interaction tracking can ask about its position, kind,
 * privacy and state, and can build user steps from it. The view is held only weakly. Most queries
 * re-read it and throw IllegalArgumentException once it has been collected, while the privacy and
 * component-id checks catch any failure and return false. asUserStep combines the class name, the
 * resource entry name and a shortened text, and ContentCaptureGate decides whether that text is
 * included.
 */
package ai.belmetor.library.interactionstracking

import ai.belmetor.library.model.UserStep
import ai.belmetor.library.usersteps.UserStepsMessageGenerator
import ai.belmetor.library.util.InstabugDateFormatter
import ai.belmetor.library.util.StringUtility
import ai.belmetor.library.visualusersteps.TouchedView
import ai.belmetor.library.visualusersteps.TouchedViewFetcher
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsSeekBar
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import java.lang.ref.WeakReference
import java.util.concurrent.Future

/**
 * CT is the input type of nextGenTransformer, which subclasses use to wrap child views as nodes.
 */
internal abstract class BaseIBGLegacyViewUINode<CT : Any>(
    originView: View,
    protected val nextGenTransformer: UINodeTransformer<CT>
) : IBGUINode {

    /**
     * A weak reference means a node never keeps a detached view alive, so every accessor must cope
     * with the referent being cleared.
     */
    protected val originViewRef: WeakReference<View> = WeakReference(originView)
    val origin: View?
        get() = originViewRef.get()

    /**
     * Any failure, including a collected view, yields false instead of throwing.
     */
    protected fun isInPrivateScope(): Boolean = runCatching {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        with(PrivateViewChecker) { originView.isInsidePrivateView() }
    }.getOrDefault(false)

    /**
     * Checks whether this node is the androidx `ProtectionLayout` system wrapper.
     */
    protected fun isSystemWrapperOverlay(): Boolean =
        getComponentClassName() == "androidx.core.view.insets.ProtectionLayout"

    /**
     * Works in screen coordinates, and edges count as inside: for a view at (100,200) sized 50x40,
     * the point (150,240) returns true and (150.5,240) returns false.
     */
    final override fun isTouchWithinBounds(x: Float, y: Float): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        val location = IntArray(2)
        originView.getLocationOnScreen(location)
        val (viewX, viewY) = location
        val width = originView.width
        val height = originView.height
        return !(x < viewX || x > viewX + width || y < viewY || y > viewY + height)
    }

    final override fun isIBGView(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        // Matches by package prefix, so any class in a package under ai.belmetor counts.
        return originView.javaClass.name.startsWith("ai.belmetor")
    }

    /**
     * A missing view or any error gives false, and a view without an id matches only if the array
     * contains View.NO_ID.
     */
    final override fun isIBGComponent(ibgComponentsIds: IntArray): Boolean = runCatching {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        ibgComponentsIds.contains(originView.id)
    }.getOrDefault(false)

    final override fun isPrivate(): Boolean {
        return kotlin.runCatching {
            val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
            with(PrivateViewChecker) { originView.isPrivateView() }
        }.getOrDefault(false)
    }

    /**
     * View.z is elevation plus translationZ, so getZOrder reflects both.
     */
    @Suppress("DEPRECATION")
    private val View.zCompat: Float
        get() {
            return z
        }

    final override fun isMovableWithProgress(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView is SeekBar
    }

    /**
     * RecyclerView and TabLayout are matched by exact class name, so their subclasses are not
     * detected. The other types are instance checks and do include subclasses.
     */
    @Suppress("DEPRECATION")
    final override fun isScrollable(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView is ScrollView ||
                originView is HorizontalScrollView ||
                originView is GridView ||
                originView is ListView ||
                originView is WebView ||
                originView is NestedScrollView ||
                originView.javaClass.name.equals("androidx.recyclerview.widget.RecyclerView") ||
                originView.javaClass.name.equals("com.google.android.material.tabs.TabLayout")
    }


    /**
     * A SeekBar is both swipeable here and movable with progress.
     */
    final override fun isSwipeable(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView is SwitchCompat ||
                originView is AbsSeekBar ||
                originView is ViewPager
    }

    final override fun isChecked(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return (originView as? CompoundButton)?.isChecked ?: false
    }

    /**
     * INVISIBLE and GONE both give false, and the visibility of ancestors is not considered.
     */
    final override fun isVisible(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView.visibility == View.VISIBLE
    }

    final override fun isCheckable(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView is CompoundButton
    }

    final override fun isClickable(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView.isClickable
    }

    final override fun isLongClickable(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView.isLongClickable
    }

    final override fun isFocusable(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView.isFocusable
    }

    final override fun isTextField(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView is EditText
    }

    final override fun isAContainer(): Boolean {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView is ViewGroup
    }

    final override fun getComponentClassName(): String {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView.javaClass.name
    }

    final override fun getZOrder(): Float {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView.zCompat
    }

    /**
     * Returns null when getGlobalVisibleRect reports nothing visible, and otherwise returns the
     * rect it filled in global coordinates. It still throws if the view was collected.
     */
    final override fun asRect(): Rect? {
        return Rect().takeIf { requireNotNull(originViewRef.get()) { "Origin View is null" }.getGlobalVisibleRect(it) }
    }

    /**
     * Delegates to the shared TouchedViewFetcher and returns its pending result without waiting.
     */
    final override fun asTouchedView(): Future<TouchedView> {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return TouchedViewFetcher.getInstance().fetch(originView)
    }

    /**
     * The same viewText feeds both message and args, so when capture is disabled or the node is
     * private or masked, neither one carries text.
     */
    final override fun asUserStep(gesture: String, holder: Context): UserStep = UserStep().apply {
        val view = requireNotNull(originViewRef.get()) { "Origin View is null" }
        val viewText = if (ContentCaptureGate.isContentCaptureDisabledFor(this@BaseIBGLegacyViewUINode)) null else view.trimmedText
        timeStamp = InstabugDateFormatter.getCurrentUTCTimeStampInMiliSeconds()
        type = gesture
        message = UserStepsMessageGenerator.generateUserActionStepMessage(
            gesture,
            this@BaseIBGLegacyViewUINode.getComponentClassName(),
            inspectNameById(view, holder),
            viewText,
            holder.javaClass.name
        )
        // Args reads type, which was assigned the gesture above, so the order of these assignments
        // matters.
        args = UserStep.Args(
            type,
            viewText,
            this@BaseIBGLegacyViewUINode.getComponentClassName(),
            holder.javaClass.name
        )
    }

    // only plain String texts are captured, trimmed to 15 chars with "..." appended when cut
    private val View.trimmedText: String?
        get() = ((this as? TextView)?.text as? String)
            ?.let {
                // The "..." is added only when trimming actually made the text shorter than the
                // original.
                val trimmed = StringUtility.trimString(it, 15)
                "$trimmed${
                    if (trimmed.length >= it.length) {
                        ""
                    } else {
                        "..."
                    }
                }"
            }

    /**
     * Returns null for views without an id, and also when the resource lookup fails, such as for
     * ids that are not defined as resources.
     */
    private fun inspectNameById(view: View, holder: Context): String? = runCatching {
        view.id.takeIf { it != View.NO_ID }
            ?.let { requireNotNull(holder.resources).getResourceEntryName(it) }
    }.getOrNull()

    /**
     * Lets subclasses run a block on the live view, and throws when the view was collected.
     */
    protected fun <Out> onOriginOrThrow(block: View.() -> Out): Out {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return originView.block()
    }
}
