// Stand-in for Jetpack Compose UI platform (androidx.compose.ui.platform).
package androidx.compose.ui.platform

import android.content.Context
import android.view.ViewGroup
import androidx.compose.ui.node.LayoutNode

abstract class AndroidComposeView(context: Context) : ViewGroup(context) {
    abstract val root: LayoutNode

    companion object
}

interface InspectableValue

class InspectorInfo
