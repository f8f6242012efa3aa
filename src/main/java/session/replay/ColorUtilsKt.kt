package session.replay

import android.graphics.Color

internal fun Int.toCssColor(): String {
    // Parse alpha
    val alpha = Color.alpha(this)
    // Alpha 0 and 255 get short forms; e.g. 0x80FF0000 gives rgba(255, 0, 0, 0.5019608).
    when (alpha) {
        0 -> return "transparent" // Fully transparent color
        255 -> {
            // Fully opaque, return valid CSS color
            return String.format("#%06X", (0xFFFFFF and this))
        }
        else -> {
            // Return a rgba color
            return "rgba(${Color.red(this)}, ${Color.green(this)}, ${
                Color.blue(this)
            }, ${alpha.toFloat() / 255})"
        }
    }
}
