@file:JvmName("AppBackgroundUtilsKt")

package ai.belmetor.apm.util

import android.app.ActivityManager
import android.content.Context

// The app counts as in background unless its own process is found running in the foreground.
internal fun Context.isAppInBackground(): Boolean =
    getSystemService(Context.ACTIVITY_SERVICE)
        ?.takeIf { it is ActivityManager }
        ?.let { it as ActivityManager }
        .let { manager ->
            val processName = this.packageName
            // A missing manager, or a null or empty process list, finds no match, so the result is
            // true (background).
            manager?.runningAppProcesses
                ?.takeIf { it.isNotEmpty() }
                ?.firstOrNull {
                    it.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        it.processName == processName
                } == null
        }
