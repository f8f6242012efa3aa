package ai.belmetor.library.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager

internal object AppUtils {
    /**
     * Retrieves the package name of the application that installed the specified application context.
     *
     * @param context The application context.
     * @return The package name of the installer as a String or null if not available.
     */
    @JvmStatic
    fun getInstallerPackageName(context: Context?): String? {
        // A missing context or package manager gives null instead of throwing.
        if (context == null ||
            context.packageManager == null
        ) {
            return null
        }

        // API 30 (Android R) added getInstallSourceInfo; older versions only have the deprecated
        // getInstallerPackageName.
        return if (DeviceStateProvider.getOSVersion() >= 30) {
            getPostAndroidRInstallerPackage(context.packageManager, context)
        } else {
            getPreAndroidRInstallerPackage(context.packageManager, context)
        }
    }

    private fun getPostAndroidRInstallerPackage(
        packageManager: PackageManager,
        context: Context,
    ): String? =
        try {
            packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } catch (e: Throwable) {
            // Any failure of the newer lookup, such as the package not being found, falls back to
            // the deprecated call.
            getPreAndroidRInstallerPackage(packageManager, context)
        }

    @Suppress("Deprecation")
    private fun getPreAndroidRInstallerPackage(
        packageManager: PackageManager,
        context: Context,
    ): String? = packageManager.getInstallerPackageName(context.applicationContext.packageName)

    /**
     * Determines whether the current application is in the foreground.
     *
     * @param context The context used to access system services.
     * @return `true` if the current application is in the foreground; `false` otherwise.
     */
    @JvmStatic
    @Suppress("Deprecation")
    fun isAppForeground(context: Context?): Boolean {
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val packageName = context?.packageName
        // Without an ActivityManager or a process list, the app is reported as not in the
        // foreground.
        val appProcesses = activityManager?.runningAppProcesses ?: return false
        return appProcesses.any {
            // Only a process named exactly like the package counts. Other foreground processes of
            // the app are ignored.
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                it.processName == packageName
        }
    }
}
