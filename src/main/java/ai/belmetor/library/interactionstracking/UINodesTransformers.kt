/*
 * Wraps each View in an IBGLegacyViewUINode, passing this same transformer into the node.
 */
package ai.belmetor.library.interactionstracking

import android.view.View

internal val LegacyViewUINodeTransformer: UINodeTransformer<View> =
    object : UINodeTransformer<View> {
        override fun transform(origin: View): IBGUINode = IBGLegacyViewUINode(origin, this)
    }
