/*
 * Holds the capture type, activity and callback used to build a screenshot request.
 */
package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.screenshot.ScreenshotCaptor
import android.app.Activity

class ScreenshotRequestArgs(

    val screenShotType: Int,

    val activity: Activity,

    val listener: ScreenshotCaptor.CapturingCallback

)
