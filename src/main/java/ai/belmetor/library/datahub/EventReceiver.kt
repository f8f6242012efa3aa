package ai.belmetor.library.datahub

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

/**
 * A store that reacts to the SDK's core events.
 */
internal interface EventReceiver {
    fun onCoreEvent(event: IBGSdkCoreEvent)
}
