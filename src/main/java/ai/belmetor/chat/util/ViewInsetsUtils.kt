/*
 * Extends View with applyInsetsPadding overloads that all lead into one implementation. It
 * captures the view's current padding once, then installs a window-insets listener that sets each
 * chosen edge to the captured padding plus that edge's non-negative inset. The shorter overloads
 * fill in the default inset types, a null callback, or both. Because the base padding is captured
 * at call time, repeated inset dispatches do not pile up.
 */
package ai.belmetor.chat.util

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Bitwise OR of the type masks, so getInsets returns the insets of the keyboard, system bars and
 * cutout combined.
 */
private val DEFAULT_INSET_TYPES =
    WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

fun View.applyInsetsPadding(
    applyLeft: Boolean,
    applyTop: Boolean,
    applyRight: Boolean,
    applyBottom: Boolean
) {
    applyInsetsPadding(applyLeft, applyTop, applyRight, applyBottom, DEFAULT_INSET_TYPES, null)
}

fun View.applyInsetsPadding(
    applyLeft: Boolean,
    applyTop: Boolean,
    applyRight: Boolean,
    applyBottom: Boolean,
    onCompleteCallback: ((Insets) -> Unit)?
) {
    applyInsetsPadding(applyLeft, applyTop, applyRight, applyBottom, DEFAULT_INSET_TYPES, onCompleteCallback)
}

fun View.applyInsetsPadding(
    applyLeft: Boolean,
    applyTop: Boolean,
    applyRight: Boolean,
    applyBottom: Boolean,
    insetTypes: Int
) {
    applyInsetsPadding(applyLeft, applyTop, applyRight, applyBottom, insetTypes, null)
}

/**
 * Adds the window insets of the given types to this view's initial padding on the chosen edges.
 */
fun View.applyInsetsPadding(
    applyLeft: Boolean,
    applyTop: Boolean,
    applyRight: Boolean,
    applyBottom: Boolean,
    insetTypes: Int,
    onCompleteCallback: ((Insets) -> Unit)?
) {

    // Captured before the listener is set so each dispatch adds insets to the original padding;
    // reading padding inside the listener would add the inset again on every dispatch.
    val initialPaddingLeft = paddingLeft
    val initialPaddingTop = paddingTop
    val initialPaddingRight = paddingRight
    val initialPaddingBottom = paddingBottom

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInset ->
        applyWindowInsets(insetTypes, initialPaddingLeft, applyLeft, initialPaddingTop, applyTop, initialPaddingRight, applyRight, initialPaddingBottom, applyBottom, onCompleteCallback, view, windowInset)
    }
}

/**
 * Returns CONSUMED, so these insets are not passed on to the view's children.
 */
private fun applyWindowInsets(insetTypes: Int, initialPaddingLeft: Int, applyLeft: Boolean, initialPaddingTop: Int, applyTop: Boolean, initialPaddingRight: Int, applyRight: Boolean, initialPaddingBottom: Int, applyBottom: Boolean, onCompleteCallback: ((Insets) -> Unit)?, view: View, windowInset: WindowInsetsCompat): WindowInsetsCompat {
    val insets = windowInset.getInsets(insetTypes)

    view.setPadding(
        initialPaddingLeft.calculateInset(applyLeft, insets.left),
        initialPaddingTop.calculateInset(applyTop, insets.top),
        initialPaddingRight.calculateInset(applyRight, insets.right),
        initialPaddingBottom.calculateInset(applyBottom, insets.bottom)
    )

    // The callback receives the combined insets for all four sides, including edges that were not
    // applied.
    onCompleteCallback?.invoke(insets)
    return WindowInsetsCompat.CONSUMED
}

/**
 * Example: base 16 with applyEdge true and inset 24 gives 40; with applyEdge false, or a negative
 * inset such as -5, the result stays 16.
 */
fun Int.calculateInset(applyEdge: Boolean, inset: Int): Int = this + if (applyEdge) {
    inset.coerceAtLeast(0)
} else {
    0
}
