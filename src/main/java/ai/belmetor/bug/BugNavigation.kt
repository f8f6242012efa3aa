package ai.belmetor.bug

import ai.belmetor.bug.view.BugReportingActivity
import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Where bug reporting's screens are opened from.
 */
object BugNavigation {
    /**
     * Opens the report form of the report in progress (a new bug report when none is).
     */
    @JvmStatic
    fun createBugReportingIntent(context: Context): Intent =
        Intent(context, BugReportingActivity::class.java).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
}
