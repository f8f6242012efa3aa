package ai.belmetor.library.instacapture.screenshot

import android.view.View
import android.view.WindowManager

/**
 * A window's root view with its layout and its position on screen; overlays are the windows
 * other than the activity's own (dialogs, popups).
 */
internal class RootViewInfo(
    val view: View,
    val layoutParams: WindowManager.LayoutParams,
    val left: Int,
    val top: Int,
    val isOverlayViews: Boolean,
)
