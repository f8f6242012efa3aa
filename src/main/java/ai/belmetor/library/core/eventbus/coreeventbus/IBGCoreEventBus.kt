package ai.belmetor.library.core.eventbus.coreeventbus

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus

/**
 * The bus of the SDK's core events.
 */
internal object IBGCoreEventBus : InstabugEventBus<IBGSdkCoreEvent>()
