// Stand-in for androidx.core (core-ktx): ViewGroup.children.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

/** The child views of this group, in order. */
val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }
