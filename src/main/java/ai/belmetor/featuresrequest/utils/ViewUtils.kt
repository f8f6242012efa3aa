/*
 * Pads a view on chosen sides by the system bar, display cutout and keyboard insets, and colors a
 * view's background by the color theme.
 */
package ai.belmetor.featuresrequest.utils

import ai.belmetor.featuresrequest.R
import ai.belmetor.library.BelmetorColorTheme
import ai.belmetor.library.core.InstabugCore
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

internal fun View.applyInsetPadding(
    insetLeft: Boolean,
    insetTop: Boolean,
    insetRight: Boolean,
    insetBottom: Boolean
) {
    // Padding is captured once, before the listener is set, so each inset pass adds to the
    // original padding instead of stacking: with a top padding of 16 and a top inset of 48, every
    // pass gives 64, not 112.
    val initialLeft = paddingLeft
    val initialTop = paddingTop
    val initialRight = paddingRight
    val initialBottom = paddingBottom

    ViewCompat.setOnApplyWindowInsetsListener(this) { view: View,
        windowInsets: WindowInsetsCompat ->
        padViewForInsets(
            initialLeft,
            insetLeft,
            initialTop,
            insetTop,
            initialRight,
            insetRight,
            initialBottom,
            insetBottom,
            view,
            windowInsets
        )
    }
}

@Suppress("LongParameterList")
private fun padViewForInsets(
    initialLeft: Int,
    insetLeft: Boolean,
    initialTop: Int,
    insetTop: Boolean,
    initialRight: Int,
    insetRight: Boolean,
    initialBottom: Int,
    insetBottom: Boolean,
    view: View,
    windowInsets: WindowInsetsCompat
): WindowInsetsCompat {
    val paddingSystemWindowInsets: Insets = windowInsets.getInsets(
        WindowInsetsCompat.Type.systemBars() or
            WindowInsetsCompat.Type.displayCutout() or
            WindowInsetsCompat.Type.ime()
    )
    // Negative inset values are clamped to 0, so a side never gets less than its initial padding.
    view.setPadding(
        initialLeft + if (insetLeft) paddingSystemWindowInsets.left.coerceAtLeast(0) else 0,
        initialTop + if (insetTop) paddingSystemWindowInsets.top.coerceAtLeast(0) else 0,
        initialRight + if (insetRight) paddingSystemWindowInsets.right.coerceAtLeast(0) else 0,
        initialBottom + if (insetBottom) paddingSystemWindowInsets.bottom.coerceAtLeast(0) else 0
    )

    // Returning CONSUMED stops these insets from being dispatched to the view's children.
    return WindowInsetsCompat.CONSUMED
}

internal fun View.setThemeBackground(theme : BelmetorColorTheme){
    // Only the light theme uses the core library's primary color; every other theme uses the dark
    // toolbar color resource.
    when(theme){
        BelmetorColorTheme.BelmetorColorThemeLight -> setBackgroundColor(InstabugCore.getPrimaryColor())
        else -> setBackgroundColor(ContextCompat.getColor(this.context,R.color.ib_fr_toolbar_dark_color))
    }
}
