/*
 * Declares how an activity's view hierarchy becomes a Future list of Rects, and a factory that
 * returns a MaskingRectExtractor.
 */
package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.interactionstracking.UINodeTransformer
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import android.app.Activity
import android.graphics.Rect
import android.view.View
import java.util.concurrent.Future

internal interface ViewHierarchyExtractor {

    fun extract(activity: Activity): Future<List<Rect>>

    companion object Factory {
        // By default it uses CoreServiceLocator's composed views filter and UI node transformer.
        fun create(
            viewsFilter: ViewsFilter = CoreServiceLocator.composedViewsFilter,
            nodeTransformerProvider: () -> UINodeTransformer<View> = ::getDefaultUiNodesTransformer
        ): ViewHierarchyExtractor {
            return MaskingRectExtractor(viewsFilter, nodeTransformerProvider)
        }

        // The transformer is read from CoreServiceLocator each time the provider is called.
        private fun getDefaultUiNodesTransformer(): UINodeTransformer<View> {
            return CoreServiceLocator.uiNodesTransformer
        }
    }
}
