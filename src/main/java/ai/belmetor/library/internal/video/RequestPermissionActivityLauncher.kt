package ai.belmetor.library.internal.video

import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.screenshot.ScreenshotCaptureManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle

/**
 * A window-less activity that asks the user for screen capture (MediaProjection) and hands the
 * answer to [ScreenshotCaptureManager], which starts the capture when [start] asked for it.
 */
class RequestPermissionActivityLauncher : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            val request = pendingRequest
            pendingRequest = null
            ScreenshotCaptureManager.getInstance().handleCaptureResult(
                resultCode, data, request?.shouldStartScreenshotCapture == true, request?.callback
            )
            finish()
        }
    }

    private class PendingRequest(
        val shouldStartScreenshotCapture: Boolean,
        val callback: ScreenshotCaptor.CapturingCallback?
    )

    companion object {
        private const val REQUEST_CODE = 2030

        /** The request the next permission answer belongs to; the latest [start] wins. */
        @Volatile
        private var pendingRequest: PendingRequest? = null

        /**
         * [isVideo] names a screen recording request; the permission answer goes to the screenshot
         * manager either way, as no recording asks through here.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            @Suppress("UNUSED_PARAMETER") isVideo: Boolean,
            shouldStartScreenshotCapture: Boolean,
            callback: ScreenshotCaptor.CapturingCallback?
        ) {
            pendingRequest = PendingRequest(shouldStartScreenshotCapture, callback)
            activity.startActivity(Intent(activity, RequestPermissionActivityLauncher::class.java))
        }
    }
}
