/*
 * Declares the capture operations for visual user steps: adding steps from UI targets, from raw
 * descriptions or from bitmaps, logging focus, lifecycle, keyboard and enablement events, and
 * fetching, resetting or cleaning the collected steps. Implementers supply the five-argument
 * addVisualUserStep, and the four-argument form delegates to it.
 */
package ai.belmetor.library.visualusersteps

import ai.belmetor.library.interactionstracking.IBGUINode
import android.graphics.Bitmap
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.Future

/**
 * Extends ScreenCaptor and redeclares its duplicateCurrentParent.
 */
interface ReproStepsCaptor : ScreenCaptor {
    fun addVisualUserStep(
        stepType: String,
        screenName: String?,
        finalTarget: IBGUINode,
        touchedView: Future<TouchedView>
    )

    fun addVisualUserStep(stepType: String, screenName: String?, view: String?, icon: String?, source: Int)

    fun logFocusChange(oldFocus: View?, newFocus: View?)

    fun logForegroundStep()

    fun logBackgroundStep()

    fun logKeyboardEvent(isKeyboardOpen: Boolean)

    fun logInstabugEnabledStep()

    fun setLastView(viewRef: WeakReference<View>?)

    fun addVisualUserStep(screenName: String?, bitmap: Bitmap?)

    fun removeScreenshotId(screenshotUri: String?)

    fun reset()

    fun fetch(): ArrayList<VisualUserStep>

    fun clean()

    fun removeLastTapStep()
    val currentParent: Parent?

    override fun duplicateCurrentParent()

    /**
     * Adds a visual user step with a source of 1
     */
    fun addVisualUserStep(stepType: String, screenName: String?, view: String?, icon: String?) {
        addVisualUserStep(stepType, screenName, view, icon, 1)
    }
}
