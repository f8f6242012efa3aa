package ai.belmetor.library.core.eventbus

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus
import ai.belmetor.library.sessionV3.model.SessionIdsModel

/**
 * The sessions a v3 sync added or removed.
 */
internal class V3SessionSyncResultEventBus : InstabugEventBus<SessionIdsModel>()
