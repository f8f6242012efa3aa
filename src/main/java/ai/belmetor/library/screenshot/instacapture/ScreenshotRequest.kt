/*
 * Describes a screenshot job that holds an activity reference and a result listener and is run
 * through start(). The factory wraps the given activity and wires it, the listener, a capturing
 * strategy and a hierarchy extractor into a CapturingScreenshotRequest.
 */
package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.instacapture.ActivityReferenceManager
import ai.belmetor.library.screenshot.ScreenshotCaptor

interface ScreenshotRequest {

    val activity: ActivityReferenceManager

    val listener: ScreenshotCaptor.CapturingCallback

    fun start()

    companion object Factory {
        @JvmStatic
        fun createScreenshotRequest(args: ScreenshotRequestArgs): ScreenshotRequest {
            val hierarchyExtractor = ViewHierarchyExtractor.Factory.create()

            val activityReferenceManager = ActivityReferenceManager(args.activity)
            // The strategy depends on screenShotType, and the returned request is not started yet.
            val capturingStrategy = ScreenshotCapturingStrategy.Factory.getStrategy(args.screenShotType)
            return CapturingScreenshotRequest(
                args.listener,
                activityReferenceManager,
                capturingStrategy,
                hierarchyExtractor
            )
        }
    }
}
