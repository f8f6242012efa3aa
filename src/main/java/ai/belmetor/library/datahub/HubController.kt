package ai.belmetor.library.datahub

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import java.util.concurrent.Future

/**
 * Runs the data hub: one directory per app launch, shared by the stores.
 */
internal interface HubController {
    fun initialize(launchId: String)
    fun shutdown(): Future<*>
    fun onEvent(event: IBGSdkCoreEvent)
    fun cleanse()
}
