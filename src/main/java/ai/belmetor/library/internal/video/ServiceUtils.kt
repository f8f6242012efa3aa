package ai.belmetor.library.internal.video

import android.app.ActivityManager
import android.content.Context

internal object ServiceUtils {
    /**
     * Determines whether our process has any running foreground service.
     *
     * @param context The context
     * @return Whether our process has a running foreground service.
     */
    @JvmStatic
    fun hasForegroundServiceRunning(context: Context): Boolean {
        // A null list and an empty list both yield false.
        return runningServices(context)?.let {
            when {
                it.isEmpty() -> false
                else -> it.any { runningServiceInfo -> runningServiceInfo.foreground }
            }
        } ?: false
    }

    /**
     * This method returns true if the service is running as a foreground service
     * False if the service is running or not running as a background service.
     *
     * @param context The context
     * @param serviceClass The service class to be checked
     * @return Whether the service is running as a foreground service
     */
    @JvmStatic
    fun isServiceRunningInForeground(context: Context, serviceClass: Class<*>): Boolean {
        return runningServices(context)?.let {
            when {
                it.isEmpty() -> false
                else -> it.any { runningServiceInfo ->
                    when {
                        // Matches on the fully qualified class name. A match that is not
                        // foreground makes only that entry false.
                        runningServiceInfo.service.className == serviceClass.name ->
                            runningServiceInfo.foreground

                        else -> false
                    }
                }
            }
        } ?: false
    }

    /**
     * Returns null when the system service is not an ActivityManager. Int.MAX_VALUE places no cap
     * on the list size. From API 26 the deprecated getRunningServices lists only the caller's own
     * services.
     */
    @JvmStatic
    private fun runningServices(context: Context): List<ActivityManager.RunningServiceInfo>? {
        return (
            context.getSystemService(Context.ACTIVITY_SERVICE)
                as? ActivityManager
            )?.getRunningServices(Int.MAX_VALUE)
    }
}
