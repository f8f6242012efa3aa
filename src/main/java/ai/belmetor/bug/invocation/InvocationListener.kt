package ai.belmetor.bug.invocation

import android.net.Uri

/**
 * Told by an invoker when the user asks for the SDK: onInvocationRequested when the SDK should
 * capture the screen first, onInvoke when it should open at once, onScreenshotCaptured with the
 * screenshot the user took.
 */
interface InvocationListener {
    fun onInvocationRequested()

    fun onInvoke()

    fun onScreenshotCaptured(screenshotUri: Uri?)
}
