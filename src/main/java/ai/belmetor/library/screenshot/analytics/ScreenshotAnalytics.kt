/*
 * Holds counters for captured and dropped screenshots and a count for each error code, using
 * AtomicInteger so each increment is atomic. Collectors increment it from events, copy hands out
 * an independent snapshot, and adjustErrorCodes merges extra code counts in.
 */
package ai.belmetor.library.screenshot.analytics

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.screenshot.analytics.ibgthrowables.ThrowableWrapperException
import java.util.concurrent.atomic.AtomicInteger

class ScreenshotAnalytics(
    private val _screenShotCaptureCount: AtomicInteger = AtomicInteger(),
    private val _screenShotDroppedCount: AtomicInteger = AtomicInteger(),
    private val _capturedErrorCodes: MutableMap<String, AtomicInteger> = mutableMapOf(),
) {

    val capturedErrorCodes: Map<String, AtomicInteger>
        get() = _capturedErrorCodes

    val screenShotCaptureCount
        get() = _screenShotCaptureCount.get()

    val screenShotDroppedCount
        get() = _screenShotDroppedCount.get()


    /**
     * Replaces entries that have the same code and shares the given counter objects instead of
     * copying them.
     */
    fun adjustErrorCodes(productsErrorCodes: Map<String, AtomicInteger>) {
        _capturedErrorCodes.putAll(productsErrorCodes)
    }

    /**
     * Counter objects are recreated, so later increments on either instance do not affect the
     * other.
     */
    fun copy(): ScreenshotAnalytics {

        // deep copy
        val capturedErrorCodesCopy = _capturedErrorCodes.mapValues { (_, value) ->
            AtomicInteger(value.get())
        }

        return ScreenshotAnalytics(
            AtomicInteger(_screenShotCaptureCount.get()),
            AtomicInteger(_screenShotDroppedCount.get()),
            _capturedErrorCodes = capturedErrorCodesCopy.toMutableMap()
        )
    }

    fun onScreenShotDropped() {
        _screenShotDroppedCount.incrementAndGet()
    }

    fun onScreenShotSuccessfullyCaptured() {
        _screenShotCaptureCount.incrementAndGet()
    }

    fun onScreenshotCaptureError(error: AnalyticsEvent.ScreenshotCaptureErrorEvent) {

        // Only reportable errors go to diagnostics; a missing throwable is replaced by a wrapper
        // exception so that a report is still sent.
        if (error.isReportable) {
            IBGDiagnostics.reportNonFatal(
                error.throwable ?: ThrowableWrapperException(
                    "An error happened due to unknown exception",
                    null
                ),
                "Unknown exception happened",
            )

        }

        // The first occurrence of a code creates a counter at zero, which the increment below
        // brings to 1; a second occurrence of the same code raises it to 2.
        if (!capturedErrorCodes.containsKey(error.errorCode)) {
            _capturedErrorCodes[error.errorCode] = AtomicInteger()
        }

        _capturedErrorCodes[error.errorCode]?.incrementAndGet()
    }

}
