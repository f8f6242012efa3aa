/*
 * Context extensions over the system ActivityManager. The current process's entry is found by
 * matching its pid among the running app processes. Foreground checks read that entry's importance
 * and yield false when no entry is found. Exit reasons need API 30 or later.
 */
package ai.belmetor.commons.utils

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

fun Context.getActivityManager() = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

internal fun Context.getCurrentProcessInfo(): ActivityManager.RunningAppProcessInfo? =
    getActivityManager().runningAppProcesses?.find { processInfo -> processInfo.pid == android.os.Process.myPid() }

@RequiresApi(Build.VERSION_CODES.R)
fun Context.getHistoricalExitReasons(): List<ApplicationExitInfo> = getActivityManager().getHistoricalProcessExitReasons(null, 0, 0)

fun Context.isAppInForeground(): Boolean = getCurrentProcessInfo()?.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
