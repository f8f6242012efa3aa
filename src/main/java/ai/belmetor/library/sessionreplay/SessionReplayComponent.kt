package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.SdkComponent
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import android.content.Context

/**
 * Joins session replay to the core plugin: core events go to the delegate manager, and a start
 * re-evaluates the configurations, so a session already running gets its recording.
 */
internal class SessionReplayComponent : SdkComponent {

    override fun onAttach(context: Context) {
        SessionReplayLocator.sessionStore.updateConfigurations()
    }

    override fun onDetach(context: Context) {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        SessionReplayLocator.sessionStore.onNewEvent(sdkCoreEvent)
    }
}
