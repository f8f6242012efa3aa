package ai.belmetor.library.core.eventbus

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus

/**
 * The app going to the foreground and to the background.
 */
internal object AppStateEventBus : InstabugEventBus<AppStateEvent>() {
    fun emit(event: AppStateEvent) = post(event)
}
