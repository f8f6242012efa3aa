package ai.belmetor.library.tracking

import ai.belmetor.library.Feature
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator

internal object ReproStepsTracker {

    /**
     * Only step values below 16 are handled here. A step whose bit is already set in resumeStepId
     * is skipped; for example, a stored 8 blocks 8 but lets 4 through.
     */
    fun reportStep(i: Int, parent: FragmentScreen) {
        if (parent.getResumeStepId().and(i) == 0 &&
            i < 16
        ) {
            // mark the step on the parent so it is not reported again
            parent.setResumeStepId(i.flagCode())

            // The flag is already stored when an unknown step value returns here without adding a
            // step.
            val stepName = getStepName(i, parent) ?: return
            CoreServiceLocator.reproStepsProxy.addVisualUserStep(
                stepName,
                parent.simpleName,
                parent.fullName,
                null,
            )
        }
    }

    fun reportStepWithParents(i: Int, child: FragmentScreen, parent: FragmentHost) {
        // Unlike reportStep, this checks isEnabled() and accepts any step value.
        if (isEnabled() && child.getResumeStepId().and(i) <= 0) {
            // mark the step on the child so it is not reported again
            child.setResumeStepId(i.flagCode())

            // the parent's step is reported before the child's
            if (parent is FragmentScreen) {
                reportStep(i, parent)
            }

            val stepName = getStepName(i, child) ?: return

            CoreServiceLocator.reproStepsProxy.addVisualUserStep(
                stepName,
                child.simpleName,
                child.fullName,
                null,
            )
        }
    }

    /**
     * Fragment steps are reported while the repro steps feature is available.
     */
    private fun isEnabled(): Boolean = InstabugCore.getFeatureState("REPRO_STEPS") == Feature.State.ENABLED

    // A forward step (attached .. resumed) keeps only its own bit, so the same step is not
    // reported twice in a row but an earlier one may come again.
    private fun Int.flagBelow16(): Int = this

    private fun Int.flagAbove16(): Int = this

    private fun Int.flagCode(): Int {
        return when {
            this < 16 -> flagBelow16()
            // 16 is stored unchanged.
            this == 16 -> 16
            else -> flagAbove16()
        }
    }

    private fun FragmentScreen.getResumedStepName() = if (isDialog()) {
        "DIALOG_FRAGMENT_RESUMED"
    } else {
        "FRAGMENT_RESUMED"
    }

    /**
     * Step values are single bits, from 1 (attached) to 64 (detached). 8 is named differently for
     * dialog fragments.
     */
    private fun getStepName(
        i: Int,
        screen: FragmentScreen,
    ): String? = when (i) {
        1 -> "FRAGMENT_ATTACHED"
        2 -> "FRAGMENT_VIEW_CREATED"
        4 -> "FRAGMENT_STARTED"
        8 -> screen.getResumedStepName()
        16 -> "FRAGMENT_PAUSED"
        32 -> "FRAGMENT_STOPPED"
        64 -> "FRAGMENT_DETACHED"
        else -> null
    }
}
