/*
 * Reports the app as in the background unless the system lists this package's process at
 * foreground importance. Any missing piece counts as background: no app context, no activity
 * manager, or a null or empty process list.
 */
package ai.belmetor.library.sessionV3.providers

import ai.belmetor.library.Belmetor
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context

object AppForegroundChecker : BackgroundStateProvider {
    override fun isAppInBackground(): Boolean {
        val context = getAppContext() ?: return true

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            ?: return true
        val runningAppProcesses = activityManager.runningAppProcesses
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return true
        }

        // A process only counts if its name equals the package name, so processes with other names
        // never make the app foreground.
        return runningAppProcesses.firstOrNull { processInfo -> processInfo.isForegroundProcess(getAppContext()!!) } == null
    }

    private fun RunningAppProcessInfo.isForegroundProcess(context: Context): Boolean {
        return importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                this.processName == context.packageName
    }

    private fun getAppContext(): Context? = Belmetor.getApplicationContext()
}
