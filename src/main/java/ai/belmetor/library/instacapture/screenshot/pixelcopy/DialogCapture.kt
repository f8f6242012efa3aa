package ai.belmetor.library.instacapture.screenshot.pixelcopy

import ai.belmetor.library.instacapture.screenshot.FieldHelper
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Draws the activity's dialog and popup windows over its screenshot.
 */
internal object DialogCapture {
    @JvmStatic
    fun captureDialogs(activity: Activity, bitmap: Bitmap) {
        val overlays = FieldHelper.getRootViews(activity, null).filter { it.isOverlayViews }
        if (overlays.isEmpty()) return
        val canvas = Canvas(bitmap)
        overlays.forEach { info ->
            val save = canvas.save()
            canvas.translate(info.left.toFloat(), info.top.toFloat())
            info.view.draw(canvas)
            canvas.restoreToCount(save)
        }
    }
}
