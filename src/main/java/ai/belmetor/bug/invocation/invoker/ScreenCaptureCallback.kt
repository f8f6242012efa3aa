package ai.belmetor.bug.invocation.invoker

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Told by the platform (API 34 and above) when the user captures the screen.
 */
@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
internal fun interface ScreenCaptureCallback : Activity.ScreenCaptureCallback
