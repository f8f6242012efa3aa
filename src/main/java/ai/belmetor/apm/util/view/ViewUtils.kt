package ai.belmetor.apm.util.view

import ai.belmetor.library._InstabugActivity
import android.app.Activity

/**
 * Which screens APM leaves alone: the SDK's own activities.
 */
object ViewUtils {
    @JvmStatic
    fun isActivityIgnored(activity: Activity): Boolean = activity is _InstabugActivity
}
