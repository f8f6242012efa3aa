package ai.belmetor.library.util

import android.app.Activity
import android.view.WindowManager

/**
 * Whether the activity's window is marked FLAG_SECURE (its content must not be captured).
 */
internal val Activity.isFlagSecure: Boolean
    get() = (window?.attributes?.flags ?: 0) and WindowManager.LayoutParams.FLAG_SECURE != 0
