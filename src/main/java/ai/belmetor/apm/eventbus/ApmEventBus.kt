package ai.belmetor.apm.eventbus

import ai.belmetor.library.core.eventbus.EventBus

/**
 * Posts the APM switch (true when enabled) whenever the developer turns APM on or off.
 */
object ApmEventBus : EventBus<Boolean>()
