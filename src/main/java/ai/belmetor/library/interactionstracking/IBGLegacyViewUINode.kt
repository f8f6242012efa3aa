/*
 * Concrete node for a plain View. It adds an overlay heuristic, bit-flag type inference, child
 * traversal that wraps each child through nextGenTransformer, and a masking decision that combines
 * the private scope with the composed views filter.
 */
package ai.belmetor.library.interactionstracking

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView

@Suppress("DEPRECATION")
internal class IBGLegacyViewUINode(
    originView: View,
    nextGenTransformer: UINodeTransformer<View>
) : BaseIBGLegacyViewUINode<View>(
    originView,
    nextGenTransformer
) {

    /**
     * Trace of the heuristic: a non-clickable FrameLayout with one non-clickable TextView gives
     * true, and an empty one also gives true. It gives false with two leaf children, with any
     * ViewGroup child, or with a single clickable child. Errors give false.
     */
    override fun isPotentialOverlay(): Boolean = runCatching {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }

        // Exception for system overlays
        if (isSystemWrapperOverlay()) return@runCatching true

        // any single view that is not a container is not considered an overlay
        if (originView !is ViewGroup) {
            return@runCatching false
        }
        // a clickable or long-clickable container is not an overlay
        if (originView.isClickable || originView.isLongClickable) {
            return@runCatching false
        } else {
            val childrenCount = originView.childCount
            var containerCount = 0
            var index = -1

            // The first ViewGroup child rules out an overlay at once. Otherwise index ends on the
            // last child and containerCount equals the child count.
            repeat(childrenCount) { i ->
                if (originView.getChildAt(i) is ViewGroup) {
                    return@runCatching false
                }

                containerCount++
                index = i
            }

            if (containerCount <= 1) {
                // a view is considered an overlay if it has only one or no children that are not viewGroup
                return@runCatching if (index == -1) {
                    true
                } else {
                    !(originView.getChildAt(index).isClickable || originView.getChildAt(index).isLongClickable)
                }
            }
        }
        return@runCatching false
    }.getOrDefault(false)

    // bit flags: 1 label, 2 input, 4 media, 8 web view
    private fun inferType(): Int = kotlin.runCatching {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        (if (isOfLabelType(originView)) 1 else 0) or
                (if (isOfInputType(originView)) 2 else 0) or
                (if (isOfMediaType(originView)) 4 else 0) or
                (if (isOfWebViewType(originView)) 8 else 0)
    }.getOrDefault(0)

    override fun getType(): Int {
        return inferType()
    }

    override fun getChildCount(): Int {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return (originView as? ViewGroup)?.childCount ?: 0
    }

    /**
     * An out-of-range index or a failing transformer gives null, and only a collected origin view
     * throws.
     */
    override fun getChildAt(index: Int): IBGUINode? {
        val originView = requireNotNull(originViewRef.get()) { "Origin View is null" }
        return runCatching {
            (originView as? ViewGroup)?.getChildAt(index)?.let { nextGenTransformer.transform(it) }
        }.getOrNull()
    }

    /**
     * The filter is consulted even when the view is already in a private scope, and either
     * condition alone causes masking.
     */
    override fun isPrivateOrShouldMaskSelf(): Boolean {
        // ask the composed views filter whether the view should be masked
        val shouldMask = CoreServiceLocator.composedViewsFilter.shouldMask(this@IBGLegacyViewUINode)

        return isInPrivateScope() || shouldMask
    }

    private fun isOfLabelType(view: View): Boolean = view is TextView

    private fun isOfInputType(view: View): Boolean =
        view is EditText || view is SearchView || view is android.widget.SearchView

    private fun isOfMediaType(view: View): Boolean =
        view is ImageView || view is ImageSwitcher || view is SurfaceView || view is TextureView

    private fun isOfWebViewType(view: View): Boolean = view is WebView
}
