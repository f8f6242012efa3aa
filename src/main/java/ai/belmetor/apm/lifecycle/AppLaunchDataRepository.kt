package ai.belmetor.apm.lifecycle

import ai.belmetor.apm.model.AppLaunchStage
import ai.belmetor.apm.model.AppLaunchStageDetails

/**
 * The stages captured for the launch in progress.
 */
internal interface AppLaunchDataRepository {
    fun getAppLaunchStages(): Map<AppLaunchStage, AppLaunchStageDetails>

    /** Whether the launch ends only when the app calls endAppLaunch. */
    fun isEalEnabled(): Boolean
}
