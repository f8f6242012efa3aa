package ai.belmetor.crash.utils

import ai.belmetor.commons.utils.dropReproStepsIfNeeded
import ai.belmetor.commons.utils.generateReproConfigsMap
import ai.belmetor.commons.utils.updateScreenShotAnalytics
import ai.belmetor.library.IssueType
import ai.belmetor.library.model.State

internal object StateUtils {
    /**
     * Records the repro modes in [state], drops its user steps when fatal crashes take none, and
     * adds the screenshot analytics.
     */
    @JvmStatic
    fun prepareState(state: State): State = state.apply {
        generateReproConfigsMap()
        dropReproStepsIfNeeded(IssueType.Fatal)
        updateScreenShotAnalytics()
    }
}
