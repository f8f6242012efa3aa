/*
 * Registers and unregisters an Android 14 screen capture callback on an activity, but only when
 * the DETECT_SCREEN_CAPTURE permission is granted. Both paths check the permission first. Each
 * then wraps the platform call so that any thrown error is reported to the core and logged, not
 * passed to the caller.
 */
package ai.belmetor.bug.invocation.invoker

import ai.belmetor.bug.utils.PermissionUtils
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.threading.PoolProvider
import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
internal class ScreenCaptureCallbackRegistrar(private val callback: ScreenCaptureCallback) :
    ScreenCaptureRegistrar {

    /**
     * Evaluated on every register and unregister call. A missing permission logs a warning, and
     * the caller then skips the platform call without any error.
     */
    private fun hasScreenCapturePermission(activity: Activity): Boolean =
        PermissionUtils.hasPermission(activity.applicationContext, "android.permission.DETECT_SCREEN_CAPTURE").also {
            if (!it) {
                BelmetorSDKLogger.w(
                    "BELMETOR-Core",
                    "DETECT_SCREEN_CAPTURE permission is not granted"
                )
            }
        }

    override fun unregisterCallback(activity: Activity) {
        // runCatching also covers errors thrown by the permission check itself, not just the
        // platform call.
        runCatching {
            if (hasScreenCapturePermission(activity)) {
                activity.unregisterScreenCaptureCallback(callback)
            }
        }.onFailure { e ->
            val errorMessage =
                constructErrorMessage("Error happened while unregistering ScreenCaptureCallback", e)
            InstabugCore.reportError(e, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, e)
        }
    }

    override fun registerCallback(activity: Activity) {
        runCatching {
            if (hasScreenCapturePermission(activity)) {
                // Callbacks are delivered on the shared I/O executor, so the callback runs off the
                // main thread.
                activity.registerScreenCaptureCallback(PoolProvider.getInstance().ioExecutor, callback)
            }
        }.onFailure { e ->
            val errorMessage =
                constructErrorMessage("Error happened while registering ScreenCaptureCallback", e)
            InstabugCore.reportError(e, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, e)
        }
    }
}
