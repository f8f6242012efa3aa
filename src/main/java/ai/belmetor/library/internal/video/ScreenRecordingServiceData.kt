/*
 * Holds the mutable, nullable values handed to screen recording event handlers through the event
 * bus.
 */
package ai.belmetor.library.internal.video

import android.content.Context
import android.content.Intent

internal class ScreenRecordingServiceData(
    var context: Context? = null,
    var resultOk: Int? = null,
    var mediaProjectionIntent: Intent? = null,
    var isSent: Boolean? = null
)
