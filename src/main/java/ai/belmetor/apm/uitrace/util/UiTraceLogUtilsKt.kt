/*
 * Builds the end parameters for an activity's UI trace and writes info log lines when a screen's
 * auto UI trace starts or ends. The end line reports whole seconds through durationInSeconds, so a
 * 900,000 µs trace logs 0 seconds.
 */
package ai.belmetor.apm.uitrace.util

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.uitrace.model.UiTraceEndParams
import ai.belmetor.apm.util.classNameForUiTrace
import ai.belmetor.apm.util.device.DeviceStateProvider2
import android.app.Activity

/**
 * The refresh rate is read from the device state provider for this activity when the parameters
 * are built.
 */
internal fun Activity.createUiTraceParams(
    deviceStateProvider: DeviceStateProvider2,
    elapsedTimeMicro: Long,
) = UiTraceEndParams(
    activityClassName = this.activityName,
    moduleName = this::class.java.classNameForUiTrace,
    refreshRate = deviceStateProvider.getRefreshRate(this),
    elapsedTimeMicro = elapsedTimeMicro,
)

internal fun InternalLogger.logScreenTraceStart(screenName: String) {
    this.logInfo("Started Auto UI Trace for screen with name \"$screenName\".")
}

internal fun InternalLogger.logScreenTraceEnd(
    screenName: String,
    cacheModel: TraceCacheModel,
) {
    this.logInfo(
        "Ended Auto UI Trace for screen with name \"$screenName\".\nTotal duration: ${cacheModel.durationInSeconds} seconds",
    )
}
