/*
 * Installs a window-insets listener that pads the view by its starting padding plus the system
 * bar, display cutout and keyboard insets on the chosen sides. The starting padding is read once,
 * so each insets dispatch recomputes from that baseline instead of adding onto the last result.
 */
package ai.belmetor.survey.utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun View.applyInsetsPadding(
    left: Boolean,
    top: Boolean,
    right: Boolean,
    bottom: Boolean,
) {
    val initialLeft = paddingLeft
    val initialTop = paddingTop
    val initialRight = paddingRight
    val initialBottom = paddingBottom

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        applyWindowInsets(
            initialLeft,
            left,
            initialTop,
            top,
            initialRight,
            right,
            initialBottom,
            bottom,
            view,
            windowInsets,
        )
    }
}

// Pads the view by its initial padding plus the selected insets and consumes the insets.
private fun applyWindowInsets(
    initialLeft: Int,
    leftInsets: Boolean,
    initialTop: Int,
    topInsets: Boolean,
    initialRight: Int,
    rightInsets: Boolean,
    initialBottom: Int,
    bottomInsets: Boolean,
    view: View,
    insets: WindowInsetsCompat,
): WindowInsetsCompat {
    val systemBars =
        insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime(),
        )

    // Negative insets count as zero; for example, a starting top padding of 8 with a top inset of
    // 63 gives 71, and an unselected side keeps its starting padding.
    view.setPadding(
        initialLeft + if (leftInsets) systemBars.left.coerceAtLeast(0) else 0,
        initialTop + if (topInsets) systemBars.top.coerceAtLeast(0) else 0,
        initialRight + if (rightInsets) systemBars.right.coerceAtLeast(0) else 0,
        initialBottom + if (bottomInsets) systemBars.bottom.coerceAtLeast(0) else 0,
    )

    // Consuming the insets keeps them from being dispatched on to the view's children.
    return WindowInsetsCompat.CONSUMED
}
