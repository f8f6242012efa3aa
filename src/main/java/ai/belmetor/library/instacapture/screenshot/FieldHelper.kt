package ai.belmetor.library.instacapture.screenshot

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.view.WindowManager

/**
 * Reads the root views of the app's windows from the window manager.
 */
internal object FieldHelper {

    /**
     * The shown root views that belong to the activity, the activity's own window first; views
     * whose id is in ignoredIds are left out.
     */
    @JvmStatic
    fun getRootViews(activity: Activity, ignoredIds: IntArray?): List<RootViewInfo> = runCatching {
        val globalClass = Class.forName("android.view.WindowManagerGlobal")
        val global = globalClass.getMethod("getInstance").invoke(null)
        val views = globalClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        val params = globalClass.getDeclaredField("mParams").apply { isAccessible = true }.get(global) as List<*>
        val decorView = activity.window?.peekDecorView()
        views.indices.mapNotNull { index ->
            val view = views[index] as? View ?: return@mapNotNull null
            val layoutParams = params.getOrNull(index) as? WindowManager.LayoutParams ?: return@mapNotNull null
            if (!view.isShown || !view.belongsTo(activity)) return@mapNotNull null
            if (ignoredIds != null && view.id != View.NO_ID && ignoredIds.contains(view.id)) return@mapNotNull null
            val location = IntArray(2).also { view.getLocationOnScreen(it) }
            RootViewInfo(view, layoutParams, location[0], location[1], view !== decorView)
        }.sortedBy { it.isOverlayViews }
    }.getOrDefault(emptyList())

    private fun View.belongsTo(activity: Activity): Boolean {
        var context = context
        while (context is ContextWrapper) {
            if (context === activity) return true
            context = context.baseContext
        }
        return false
    }
}
