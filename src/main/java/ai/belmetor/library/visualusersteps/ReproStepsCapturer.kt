/*
 * Every capture operation is queued on the executor as a job that first resolves the captor
 * against the gate state and only then forwards the call, so steps are dropped while the gate is
 * inactive. Flag evaluations from the base gate end in syncCaptorState, which creates or tears
 * down that same captor field. fetch and currentParent skip the executor and read the field
 * directly. They fall back to an empty list or null when there is no captor or the read throws.
 */
package ai.belmetor.library.visualusersteps

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.interactionstracking.IBGUINode
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.SingleThreadPoolExecutor
import android.graphics.Bitmap
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * Gate for the repro steps capturing feature.
 *
 * [ReproStepsCaptor] is created lazily on the first job that runs while at least one flag is
 * enabled and the REPRO_STEPS feature is available, and is cleaned, reset and dropped once that
 * is no longer the case.
 *
 * All capture operations are submitted to the capturer's single thread. [Volatile] is still
 * needed because [fetch] and [getCurrentParent] read the reference from the caller's thread.
 */
internal class ReproStepsCapturer(
    private val originalCaptorCreator: () -> ReproStepsCaptor,
    private val executor: SingleThreadPoolExecutor,
) : CaptureGate(), ReproStepsCapturingProxy {

    /**
     * Written only inside executor jobs through createCaptor and clearCaptor. A direct read can
     * therefore still see a captor that an already queued job is about to clear.
     */
    @Volatile
    var currentCaptor: ReproStepsCaptor? = null
        private set

    override val flagSelector: (ReproConfigurationsProvider) -> Boolean =
        StepsEnabledSelector

    /**
     * A registered id is not enough on its own: the persisted REPRO_STEPS availability must also
     * hold. isAuthorized, resolveCaptor and syncCaptorState all go through this override.
     */
    override fun hasActiveIds(): Boolean = super.hasActiveIds() && isStepsFeatureAvailable()

    override fun submitJob(job: () -> Unit) {
        executor.execute {
            job()
        }
    }

    /**
     * Future.get blocks the caller until the executor has run the job. The cast is unchecked
     * because the Callable's result type is erased.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> runJobBlocking(job: () -> T): T =
        executor.submit(Callable { job() }).get() as T

    override fun syncCapturer() = syncCaptorState()


    /**
     * Returns the current captor, creating it on first use while the gate is active, or cleaning
     * it up and returning null when the gate is no longer active.
     */
    private fun resolveCaptor(): ReproStepsCaptor? = when {
        // Unlike syncCaptorState, cleanup here only runs when a captor exists. Either way a null
        // captor is skipped by the safe call in cleanCaptor.
        hasActiveIds() -> createCaptor()
        currentCaptor != null -> cleanCaptor()
        else -> null
    }

    private fun createCaptor(): ReproStepsCaptor {
        // An existing captor is reused. If two report types enable steps, the second evaluation
        // finds currentCaptor set and creates nothing new.
        val captor = currentCaptor ?: originalCaptorCreator().also { currentCaptor = it }
        return captor
    }

    private fun cleanCaptor(): ReproStepsCaptor? {
        // The captor's own clean and reset run before the reference is dropped. The next
        // activation then starts from a captor freshly made by originalCaptorCreator.
        currentCaptor?.apply {
            clean()
            reset()
        }
        clearCaptor()
        return null
    }

    /**
     * Runs inside the evaluation job, after the id set has been updated for the evaluated
     * provider.
     */
    private fun syncCaptorState() {
        when {
            hasActiveIds() -> createCaptor()
            else -> cleanCaptor()
        }
    }

    override fun addVisualUserStep(screenName: String?, screenshot: Bitmap?) {
        submitJob {
            // While the gate is inactive the step is discarded, and any leftover captor is cleaned
            // as a side effect of resolving.
            resolveCaptor()?.addVisualUserStep(screenName, screenshot)
        }
    }

    private fun clearCaptor() {
        currentCaptor = null
    }

    private fun isStepsFeatureAvailable() = InstabugCore.isFeatureAvailablePersistable("REPRO_STEPS")

    override fun clean() {
        submitJob {
            resolveCaptor()?.clean()
        }
    }

    override fun duplicateCurrentParent() {
        submitJob {
            // The debug log is written when resolveCaptor returns null, meaning no flag is active
            // or the feature is unavailable.
            resolveCaptor()
                ?.duplicateCurrentParent()
                ?: BelmetorSDKLogger.d(
                    "BELMETOR-Core",
                    "Manual Screenshot wasn't captured as the repro_steps feature seems to " +
                        "be disabled for your Belmetor company account. " +
                        "Please contact support for more information.",
                )
        }
    }

    override fun fetch(): ArrayList<VisualUserStep> =
        try {
            // This read never resolves, so it neither creates nor cleans a captor. Any Throwable,
            // not just exceptions, turns into an empty list.
            currentCaptor?.fetch() ?: arrayListOf()
        } catch (ex: Throwable) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while fetching VisualUserSteps", ex)
            arrayListOf()
        }

    override val currentParent: Parent?
        get() = try {
            // Same direct read as fetch: a missing captor or a thrown error both give null.
            currentCaptor?.currentParent
        } catch (ex: Throwable) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while calling getCurrentParent", ex)
            null
        }

    override fun logBackgroundStep() {
        submitJob {
            resolveCaptor()?.logBackgroundStep()
        }
    }
    override fun logFocusChange(
        viewLostFocus: View?,
        viewGainedFocus: View?,
    ) {
        submitJob {
            resolveCaptor()?.logFocusChange(viewLostFocus, viewGainedFocus)
        }
    }
    override fun logForegroundStep() {
        submitJob {
            resolveCaptor()?.logForegroundStep()
        }
    }
    override fun logInstabugEnabledStep() {
        submitJob {
            resolveCaptor()?.logInstabugEnabledStep()
        }
    }
    override fun logKeyboardEvent(visible: Boolean) {
        submitJob {
            resolveCaptor()?.logKeyboardEvent(visible)
        }
    }
    override fun removeLastTapStep() {
        submitJob {
            resolveCaptor()?.removeLastTapStep()
        }
    }
    override fun removeScreenshotId(screenshotUri: String?) {
        submitJob {
            resolveCaptor()?.removeScreenshotId(screenshotUri)
        }
    }
    override fun reset() {
        submitJob {
            // When the gate is inactive this resets nothing. Resetting an existing captor in that
            // case happens only through cleanCaptor.
            resolveCaptor()?.reset()
        }
    }
    override fun setLastView(lastView: WeakReference<View>?) {
        submitJob {
            resolveCaptor()?.setLastView(lastView)
        }
    }

    override fun addVisualUserStep(
        stepType: String,
        pageName: String?,
        viewType: String?,
        viewName: String?,
        percentage: Int,
    ) {
        submitJob {
            resolveCaptor()?.addVisualUserStep(stepType, pageName, viewType, viewName, percentage)
        }
    }

    override fun addVisualUserStep(
        stepType: String,
        pageName: String?,
        finalTarget: IBGUINode,
        touchedView: Future<TouchedView>,
    ) {
        submitJob {
            resolveCaptor()?.addVisualUserStep(stepType, pageName, finalTarget, touchedView)
        }
    }

    /**
     * Read by the base gate's evaluator inside a submitted job to decide whether the provider's id
     * is added or removed.
     */
    private object StepsEnabledSelector : (ReproConfigurationsProvider) -> Boolean {
        override fun invoke(p: ReproConfigurationsProvider) =
            p.isReproStepsEnabled
    }
}
