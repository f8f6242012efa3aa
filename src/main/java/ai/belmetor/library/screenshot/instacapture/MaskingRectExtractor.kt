package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.instacapture.screenshot.FieldHelper
import ai.belmetor.library.instacapture.screenshot.getWindowType
import ai.belmetor.library.interactionstracking.IBGUINode
import ai.belmetor.library.interactionstracking.UINodeTransformer
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.threading.PoolProvider
import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import java.util.concurrent.Future

/**
 * A concrete implementation of [ViewHierarchyExtractor] that extracts rectangular regions (Rects)
 * from an Activity's view hierarchy for the purpose of masking (e.g., hiding sensitive content).
 */
internal class MaskingRectExtractor(
    private val viewsFilter: ViewsFilter,
    private val nodeTransformerProvider: () -> UINodeTransformer<View>
) : ViewHierarchyExtractor {

    /**
     * Asynchronously extracts a list of [Rect]s to be masked from the given Activity.
     *
     * @param activity The Activity to analyze.
     * @return A [Future] that will resolve to a list of [Rect]s. The list can be empty
     * if no regions need to be masked.
     */
    override fun extract(activity: Activity): Future<List<Rect>> {
        // Submit the collection task to a background thread pool to avoid blocking the caller.
        return PoolProvider.submitIOTask { collectMaskingRects(activity) }
    }

    /**
     * The core logic for traversing the view hierarchy and collecting rectangles.
     *
     * This method is executed on a background thread.
     */
    private fun collectMaskingRects(activity: Activity): List<Rect> {
        // This list is shared by the decor view and every other root view, so the rects from all
        // windows end up together, decor first.
        val maskableRects = mutableListOf<Rect>()
        // Read once per extraction and used both for the root-view lookup and for the traversal.
        val ignoredIds = CoreServiceLocator.ignoredViewsIds


        // peekDecorView does not create the decor, so a window that has none contributes no rects.
        // The decor sits at the origin, offset (0,0).
        activity.window?.peekDecorView()?.let {
            nodeTransformerProvider().transform(it)?.let { rootNode ->
                collectNodeRects(
                    node = rootNode,
                    maskableRects = maskableRects,
                    ignoredViews = ignoredIds,
                    topLeftPoint = Point(0, 0)
                )
            }
        }

        // Process the activity's other root views (e.g., Dialogs, Popups).
        val shouldCaptureDialog = SettingsManager.getInstance().shouldCaptureDialog
        // Each remaining root is offset by its own left and top, which puts its rects in the same
        // space as the decor's.
        FieldHelper.getRootViews(activity, ignoredIds)
            .filterNot { rootViewInfo ->
                // Exclude overlay views if dialog capture is disabled.
                rootViewInfo.isOverlayViews && !shouldCaptureDialog
            }
            .filterNot { rootViewInfo ->
                // Exclude root views whose window type is 1.
                rootViewInfo.getWindowType() == 1
            }
            .forEach { rootViewInfo ->
                collectNodeRects(
                    node = nodeTransformerProvider().transform(rootViewInfo.view),
                    maskableRects = maskableRects,
                    ignoredViews = ignoredIds,
                    topLeftPoint = Point(rootViewInfo.left, rootViewInfo.top)
                )
            }

        return maskableRects
    }

    /**
     * Recursively traverses the view tree starting from a given node to find and collect
     * rectangles of views that should be masked.
     *
     * @param node The current UINode to process.
     * @param maskableRects The list to which found rectangles will be added.
     * @param ignoredViews An array of view IDs to ignore (e.g., from the IBG SDK itself).
     * @param topLeftPoint The screen coordinates of the top-left corner of the parent view,
     * used to calculate absolute positions.
     */
    private fun collectNodeRects(
        node: IBGUINode,
        maskableRects: MutableList<Rect>,
        ignoredViews: IntArray,
        topLeftPoint: Point
    ) {
        // Ignore any view belonging to the Belmetor SDK.
        if (node.isIBGComponent(ignoredViews)) {
            // SDK components are skipped together with everything beneath them.
            return
        }

        // Check if the current node itself should be masked.
        if (viewsFilter.shouldMask(node)) {
            node.asRect()?.let { rect ->
                // The calculated rect needs to be adjusted by the parent's top-left coordinate
                // to get its absolute position on the screen.
                maskableRects.add(rect.apply { offsetRect(this, topLeftPoint) })
                // If we mask a container, we assume its children are also covered.
                return
            }
        } else {
            // If the node should not be masked, recursively check its children.
            for (i in 0 until node.getChildCount()) {
                // Null children are skipped. The same topLeftPoint is passed to every level, so
                // only the root's position is ever added to a rect.
                node.getChildAt(i)?.let { child ->
                    collectNodeRects(child, maskableRects, ignoredViews, topLeftPoint)
                }
            }
        }
    }

    /**
     * Adjusts a Rect's coordinates by the given offset. This modifies the Rect in place.
     */
    private fun offsetRect(rect: Rect, point: Point) {
        // Equivalent to rect.offset(x, y). For example, (10,20,110,70) with point (0,300) becomes
        // (10,320,110,370).
        rect.set(
            rect.left + point.x,
            rect.top + point.y,
            rect.right + point.x,
            rect.bottom + point.y
        )
    }
}
