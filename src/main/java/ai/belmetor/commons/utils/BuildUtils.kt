/*
 * Tells whether the device runs Android 11 (API 30) or newer.
 */
package ai.belmetor.commons.utils

import android.os.Build

object BuildUtils {
    @JvmStatic
    fun isAndroidROrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
