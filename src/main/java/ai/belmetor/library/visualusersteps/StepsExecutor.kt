/*
 * Collects the session's repro steps. Lifecycle, focus, keyboard and SDK events go straight to the
 * synchronized addVisualUserStep, while a touch first hops to the executor to wait for the touched
 * view and then joins the same path. Screenshot callbacks only update flags on the current group,
 * and fetch flattens all groups into one list in order. The deque and the id counter change only
 * under the object's lock, while currentParent reads the deque's tail without it.
 */
package ai.belmetor.library.visualusersteps

import ai.belmetor.library.interactionstracking.IBGUINode
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingDeque

/**
 * Keeps the repro steps of a session, grouped per screen (a [Parent] each): a resume step on
 * another screen opens a new group, every other step goes to the current one. At most
 * [MAX_STEPS] steps are kept; the oldest go first. Touched views are read on [executor].
 */
internal class StepsExecutor(private val executor: Executor) : ReproStepsCaptor {
    private val parents = LinkedBlockingDeque<Parent>()
    /**
     * Set by setLastView and cleared by clean; reset leaves it as it is.
     */
    private var lastView: WeakReference<View>? = null
    /**
     * Source of the group ids "1", "2" and so on; reset starts it again from 1.
     */
    private var parentsCount = 0

    override val currentParent: Parent?
        get() = parents.peekLast()

    @Synchronized
    override fun addVisualUserStep(stepType: String, screenName: String?, view: String?, icon: String?, source: Int) {
        val current = currentParent
        // With the current group on "Home", ACTIVITY_RESUMED for "Cart" opens a "Cart" group, but
        // a TAP reported for "Cart" still joins the "Home" group.
        val parent = if (current == null || (stepType in SCREEN_STEPS && current.screenName != screenName)) {
            newParent(screenName, stepType)
        } else {
            current
        }
        // A null screen name takes the group's name.
        parent.addStep(
            VisualUserStep.Builder(stepType)
                .screenName(screenName ?: parent.screenName)
                .parentScreenId(parent.id)
                .view(view)
                .icon(icon)
                .source(source)
                .build(),
        )
        trim()
    }

    override fun addVisualUserStep(
        stepType: String,
        screenName: String?,
        finalTarget: IBGUINode,
        touchedView: Future<TouchedView>,
    ) {
        val viewType = finalTarget.getComponentClassName()
        executor.execute {
            // The wait blocks an executor thread, not the caller. A failed or cancelled view
            // lookup gives null, and the step falls back to the component class name with no icon.
            val touched = runCatching { touchedView.get() }.getOrNull()
            addVisualUserStep(stepType, screenName, touched?.prominentLabel ?: viewType, touched?.iconName, 1)
        }
    }

    override fun logFocusChange(oldFocus: View?, newFocus: View?) {
        if (oldFocus is EditText) addVisualUserStep("END_EDITING", currentParent?.screenName, oldFocus.javaClass.simpleName, null)
        if (newFocus is EditText) addVisualUserStep("START_EDITING", currentParent?.screenName, newFocus.javaClass.simpleName, null)
    }

    override fun logForegroundStep() = addVisualUserStep("APPLICATION_FOREGROUND", currentParent?.screenName, null, null)

    override fun logBackgroundStep() = addVisualUserStep("APPLICATION_BACKGROUND", currentParent?.screenName, null, null)

    override fun logKeyboardEvent(isKeyboardOpen: Boolean) =
        addVisualUserStep(if (isKeyboardOpen) "OPEN_KEYBOARD" else "CLOSE_KEYBOARD", currentParent?.screenName, null, null)

    override fun logInstabugEnabledStep() = addVisualUserStep("SDK_ENABLED", currentParent?.screenName, null, null)

    override fun setLastView(viewRef: WeakReference<View>?) {
        lastView = viewRef
    }

    /**
     * A screenshot of the current screen arrived; a null bitmap means the screen could not be
     * captured (a secure window).
     */
    @Synchronized
    override fun addVisualUserStep(screenName: String?, bitmap: Bitmap?) {
        // A screenshot for a screen other than the current group's is ignored.
        val parent = currentParent?.takeIf { it.screenName == screenName } ?: return
        parent.isCapturingScreenShot = false
        if (bitmap == null) parent.isScreenSecured = true
    }

    @Synchronized
    override fun removeScreenshotId(screenshotUri: String?) {
        // A group matches on either the file path or the file name of its screenshot.
        parents.filter { it.screenshot?.filePath == screenshotUri || it.screenshot?.fileName == screenshotUri }
            .forEach { it.screenshot = null }
    }

    @Synchronized
    override fun reset() {
        parents.clear()
        parentsCount = 0
    }

    @Synchronized
    override fun fetch(): ArrayList<VisualUserStep> = ArrayList(parents.flatMap { it.steps })

    @Synchronized
    override fun clean() {
        reset()
        lastView = null
    }

    @Synchronized
    override fun removeLastTapStep() {
        val parent = currentParent ?: return
        // Only a trailing TAP is removed; any other last step leaves the group as it is.
        if (parent.lastStep?.stepType == "TAP") parent.removeLast()
    }

    /**
     * Starts a new group for the current screen, marked as manually invoked.
     */
    @Synchronized
    override fun duplicateCurrentParent() {
        val current = currentParent ?: return
        // The new group keeps the current screen's name and type and becomes current, so later
        // steps go to it.
        newParent(current.screenName, current.type).setManuallyInvoked()
    }

    private fun newParent(screenName: String?, type: String?): Parent =
        Parent((++parentsCount).toString(), screenName, type).also { parents.add(it) }

    private fun trim() {
        var count = parents.sumOf { it.stepsCount }
        // Drops the oldest steps until at most 100 remain, e.g. groups [A:1, B:100] lose A's step
        // and then A itself, leaving 100. An empty first group is removed without lowering the
        // count, and the last group stays even when empty.
        while (count > MAX_STEPS) {
            val first = parents.peekFirst() ?: return
            if (first.stepsCount == 0) { parents.pollFirst(); continue }
            first.removeFirst()
            if (first.stepsCount == 0 && parents.size > 1) parents.pollFirst()
            count--
        }
    }

    private companion object {
        const val MAX_STEPS = 100
        val SCREEN_STEPS = setOf(
            "ACTIVITY_RESUMED", "FRAGMENT_RESUMED", "DIALOG_FRAGMENT_RESUMED", "COMPOSE_RESUMED",
            "WEB_VIEW_NAVIGATION",
        )
    }
}
