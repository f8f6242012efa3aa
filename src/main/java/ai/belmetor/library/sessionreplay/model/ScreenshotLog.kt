/*
 * Holds one captured screen frame with its screen names, orientation, secure-flag state and
 * capture type, and serializes that metadata to JSON for the replay log. Instances come only from
 * the nested Builder: fromActivity seeds the long name, timestamp and orientation, callers add the
 * capture type and other fields, and build returns null unless the required fields are present.
 * The bitmap can be dropped with clearScreenshot while the metadata stays usable.
 */
package ai.belmetor.library.sessionreplay.model

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.TimeUtils
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import org.json.JSONObject

internal class ScreenshotLog private constructor(
    screenshot: Bitmap?,
    val screenshotIdentifier: String,
    val screenName: String,
    val screenLongName: String,
    val flagSecure: Boolean,
    val orientation: String,
    override val timestamp: Long,
    val sensitive: Boolean,
    val captureType: Int
) : SessionLog {
    /**
     * Settable only inside the class, so clearScreenshot is the one way to null it; the bitmap
     * never goes into srJsonRep.
     */
    var screenshot: Bitmap? = screenshot
        private set

    override val logType: String = "SCREENSHOT"

    private val isManuallyCaptured: Boolean
        get() = captureType == API_MANUALLY_CAPTURE_TYPE

    /**
     * Builds a fresh JSONObject on each read; the sensitive flag is not written.
     */
    override val srJsonRep: JSONObject?
        get() {
            val data = JSONObject()
            data.put("timestamp", timestamp)
            data.put("log_type", logType)
            data.put("screenshot_identifier", screenshotIdentifier)
            data.put("screen_name", screenName)
            data.put("screen_long_name", screenLongName)
            data.put("orientation", orientation)
            data.put("is_flag_secure", flagSecure)
            // Adds manually_captured, which is always true when present, only for manual captures;
            // other capture types omit the key rather than writing false.
            data.takeIf { isManuallyCaptured }?.apply {
                put("manually_captured", isManuallyCaptured)
            }
            return data
        }

    /**
     * Helper method to discard Bitmap object from memory
     */
    fun clearScreenshot() {
        // Drops only this log's reference; no recycle call is made, and a builder that copied the
        // bitmap still holds it.
        screenshot = null
    }

    /**
     * Builder to create a new ScreenshotLog Object
     */
    class Builder {
        private var screenshot: Bitmap? = null
        private var screenshotIdentifier: String? = null
        private var screenName: String? = null
        private var screenLongName: String? = null
        private var flagSecure = false
        private var orientation: String? = null
        private var timestamp: Long = 0
        private var sensitive = false
        private var captureType: Int? = null

        /**
         * Long name, orientation, a non-zero timestamp and a capture type are required;
         * screenshot, identifier and screen name may be missing and get defaults in build.
         */
        private val isValid: Boolean
            get() = (screenLongName != null && orientation != null && timestamp != 0L && captureType != null)

        fun withScreenshot(screenshot: Bitmap?): Builder {
            this.screenshot = screenshot
            return this
        }

        fun withOrientation(viewOrientation: String): Builder {
            orientation = viewOrientation
            return this
        }

        fun withScreenLongName(screenLongName: String?): Builder {
            this.screenLongName = screenLongName
            return this
        }

        fun withFlagSecure(flagSecure: Boolean): Builder {
            this.flagSecure = flagSecure
            return this
        }

        fun withTimestamp(timestamp: Long): Builder {
            this.timestamp = timestamp
            return this
        }

        fun withSensitive(sensitive: Boolean): Builder {
            this.sensitive = sensitive
            return this
        }

        fun withCaptureType(captureType: Int): Builder {
            this.captureType = captureType
            return this
        }

        /**
         * Copies every field and shares the same bitmap reference, so a log can be rebuilt with
         * only some values changed, for example by then calling withSensitive(true).
         */
        fun copyFrom(origin: ScreenshotLog): Builder {
            screenshot = origin.screenshot
            sensitive = origin.sensitive
            timestamp = origin.timestamp
            screenLongName = origin.screenLongName
            orientation = origin.orientation
            screenshotIdentifier = origin.screenshotIdentifier
            screenName = origin.screenName
            flagSecure = origin.flagSecure
            captureType = origin.captureType

            return this
        }

        /**
         * Defaults: the identifier becomes sr_<timestamp>.webp (timestamp 1000 gives
         * sr_1000.webp), and the screen name becomes the last dot-separated part of the long name
         * (com.app.MainActivity gives MainActivity).
         */
        fun build(): ScreenshotLog? {
            return if (isValid) {
                ScreenshotLog(
                    screenshot,
                    screenshotIdentifier ?: String.format("sr_%s.webp", timestamp),
                    screenName
                        ?: screenLongName?.split(".")?.lastOrNull()
                        ?: NA_STRING,
                    screenLongName
                        ?: NA_STRING,
                    flagSecure,
                    orientation.orEmpty(),
                    timestamp,
                    sensitive,
                    captureType ?: return null
                )
            } else null
        }

        companion object {
            /**
             * Creates a new builder valued from the given activity
             *
             * @return new Builder
             */
            fun fromActivity(activity: Activity): Builder {
                // The long name comes from InstabugCore's current view, not from the passed
                // activity, which only supplies the orientation.
                val currentActivity = InstabugCore.getCurrentView()
                // Any orientation other than landscape, including undefined, is reported as
                // portrait.
                val orientation =
                    if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) LANDSCAPE_ORIENTATION else PORTRAIT_ORIENTATION

                // Capture type is left unset, so the caller must call withCaptureType before build
                // or receive null.
                return Builder()
                    .withScreenLongName(currentActivity)
                    .withTimestamp(TimeUtils.currentTimeMillis())
                    .withOrientation(orientation)
            }
        }
    }

    companion object {
        const val API_MANUALLY_CAPTURE_TYPE = 0
        private const val LANDSCAPE_ORIENTATION = "landscape"
        private const val PORTRAIT_ORIENTATION = "portrait"
        private const val NA_STRING = "NA"
    }
}
