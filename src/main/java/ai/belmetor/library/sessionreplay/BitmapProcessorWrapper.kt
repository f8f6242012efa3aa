/*
 * Adapts a bitmap processor to screenshot logs. Secured logs and logs without an image pass
 * through unchanged; any other log is rebuilt with the processed image.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.BitmapProcessor
import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import android.graphics.Bitmap

internal class BitmapProcessorWrapper(private val bitmapProcessor: BitmapProcessor<Bitmap>) :
    BitmapProcessor<ScreenshotLog> {

    override fun process(input: ScreenshotLog): ScreenshotLog {
        // if screenshot is secured by FLAG_SECURE, don't try to process it
        if (input.flagSecure) return input

        val screenshot = input.screenshot ?: return input

        return bitmapProcessor.process(screenshot)?.let { processedScreenshot ->
            ScreenshotLog.Builder().copyFrom(input).withScreenshot(processedScreenshot).build()
        } ?: input.apply {
            clearScreenshot()
        }
    }
}
