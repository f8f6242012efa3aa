package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
import ai.belmetor.library.screenshot.analytics.AnalyticsEvent
import ai.belmetor.library.sessionreplay.model.SessionLog

/**
 * Records what happened to session replay logs and screenshots for the monitoring analytics.
 */
internal interface LoggingMonitor : Subscriber<AnalyticsEvent> {
    fun recordLogStatus(log: SessionLog, status: Int)

    fun recordScreenshotStatus(status: Int)

    fun recordError(throwable: Throwable)

    fun applyConfigurations(configurations: SRCapabilityCodes)
}
