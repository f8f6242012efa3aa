package ai.belmetor.library.sessionreplay

import ai.belmetor.library.OnSessionReplayLinkReady
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import java.util.concurrent.Future

/**
 * What drives session replay: SDK core events, the pending-logs future of a session, feature
 * configuration changes and the session link.
 */
internal interface SessionReplayDelegate {
    fun onNewEvent(event: IBGSdkCoreEvent)
    fun processFuture(future: Future<*>)
    fun updateConfigurations()
    fun setLinkReadyListener(onSessionReplayLinkReady: OnSessionReplayLinkReady)
}
