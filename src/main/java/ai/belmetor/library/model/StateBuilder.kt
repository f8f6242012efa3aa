/*
 * Fills a State, built by the parent builder, with user, experiment and log data, controlled by
 * chainable flags and a sampling percentage. build() creates a simplified state and, when hub data
 * and state logs are both on, prepares a HubReportModifier against it. It then fills common items,
 * experiments and log items, and calls finish() on the modifier last. rebuildStateLogs repeats
 * only the prepare, log and finish steps on an existing state.
 */
package ai.belmetor.library.model

import ai.belmetor.library.Feature
import ai.belmetor.library.FeatureStateManager
import ai.belmetor.library.datahub.HubReportModifier
import ai.belmetor.library.internal.filestore.ExistingDirectorySpanSelector
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper
import android.content.Context

class StateBuilder(context: Context) : State.Builder(context) {

    /**
     * Used only as the withIBGLogs argument when the hub report modifier is built.
     */
    private var instabugLogsEnabled = true
    private var experimentsEnabled = true
    /**
     * Passed to the state as its build percentage and to each percentage-taking getter. It
     * defaults to 1.
     */
    private var percentage = 1f
    private var hubDataEnabled = true
    private var stateLogsEnabled = true

    private fun populateCommonStateItems(state: State) {
        state.setBuildPercentage(percentage).setUserEmail(getUserEmail()).setUserName(getUserName())
            .setPushToken(getPushNotificationToken()).setTags(getTags())
            .setUserAttributes(UserAttributesDbHelper.getSDKUserAttributes())
            .setCurrentActivity(getCurrentActivity())
    }

    private fun populateStateExperiments(state: State) {
        if (experimentsEnabled) {
            state.setExperiments(getExperiments(percentage))
        }
    }

    /**
     * Keeps the same order as build(): prepare the modifier first, then the caller's filling and
     * the log items, then finish.
     */
    private fun populateStateLogs(state: State, stateBuilder: (State) -> Unit) {
        val hubReportModifier = prepareHubReportModifier(state)
        stateBuilder(state)
        populateStateLogItems(state)
        hubReportModifier?.finish()
    }

    private fun populateStateLogItems(state: State) {
        if (stateLogsEnabled) {
            state.setConsoleLog(getConsoleLog(percentage)).setUserSteps(getUserSteps(percentage))
                .setUserData(getUserData()).setUserEvents(getUserEvents(percentage))
            // The session profiler timeline is added only when that feature reports ENABLED, and
            // only when state logs are on.
            if (FeatureStateManager.getInstance().getFeatureState("SESSION_PROFILER") == Feature.State.ENABLED) {
                state.setSessionProfilerTimeline(getSessionProfilerTimeline(percentage))
            }
        }
    }

    /**
     * Returns null, preparing nothing, if either flag is off or buildWithDefaultStores yields
     * null. Otherwise the modifier is prepared on the state before it is returned.
     */
    private fun prepareHubReportModifier(state: State): HubReportModifier? {
        if (hubDataEnabled && stateLogsEnabled) {
            HubReportModifier.Builder()
                .withIBGLogs(instabugLogsEnabled)
                .buildWithDefaultStores()?.let {
                    it.prepare(state, ExistingDirectorySpanSelector())
                    return it
                }
        }
        return null
    }

    fun withStateLogs(enabled: Boolean): StateBuilder {
        this.stateLogsEnabled = enabled
        return this
    }

    fun withExperiments(enabled: Boolean): StateBuilder {
        this.experimentsEnabled = enabled
        return this
    }

    fun withPercentage(percentage: Float): StateBuilder {
        this.percentage = percentage
        return this
    }

    fun withHubData(enabled: Boolean): StateBuilder {
        this.hubDataEnabled = enabled
        return this
    }

    fun withInstabugLogs(enabled: Boolean): StateBuilder {
        this.instabugLogsEnabled = enabled
        return this
    }

    fun build(): State {
        val state = buildSimplifiedState()
        val hubReportModifier = prepareHubReportModifier(state)

        populateCommonStateItems(state)
        populateStateExperiments(state)
        populateStateLogItems(state)

        hubReportModifier?.finish()
        return state
    }

    /**
     * Common items and experiments already on the state are left as they are. With state logs off,
     * no modifier is prepared and nothing changes.
     */
    fun rebuildStateLogs(state: State) {
        val hubReportModifier = prepareHubReportModifier(state)

        populateStateLogItems(state)

        hubReportModifier?.finish()
    }
}
