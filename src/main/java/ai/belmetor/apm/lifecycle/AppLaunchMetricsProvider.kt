package ai.belmetor.apm.lifecycle

import ai.belmetor.apm.cache.model.AppLaunchCacheRecord

/**
 * Turns the stages captured for a launch into the launch's cache record.
 */
internal interface AppLaunchMetricsProvider {
    /**
     * @return null when the stages can't time the launch
     */
    fun buildRecord(
        screenName: String,
        type: String,
        appLaunchDataRepository: AppLaunchDataRepository,
    ): AppLaunchCacheRecord?
}
