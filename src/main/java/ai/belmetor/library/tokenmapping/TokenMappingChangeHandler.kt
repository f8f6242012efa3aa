package ai.belmetor.library.tokenmapping

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

/**
 * Tells the SDK that the token its requests go with has changed.
 */
object TokenMappingChangeHandler {
    @JvmStatic
    fun onMappedTokenChanged() {
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.AppTokenChanged)
    }
}
