package ai.belmetor.coreui.utils

import ai.belmetor.library.core.InstabugCore
import android.app.Activity
import android.graphics.Color
import android.view.WindowManager

/**
 * Status bar colors of the SDK's own screens.
 */
object StatusBarUtils {
    /**
     * Dialog-like screens draw over the app, so the status bar stays see-through.
     */
    @JvmStatic
    fun setStatusBarForDialog(activity: Activity) {
        activity.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Prompt screens take the SDK's primary color.
     */
    @JvmStatic
    fun setStatusBarColorForPrompt(activity: Activity) {
        activity.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = InstabugCore.getPrimaryColor()
        }
    }

    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
