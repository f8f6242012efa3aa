package ai.belmetor.library.core.eventbus

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus
import ai.belmetor.library.tracking.ActivityLifeCycleEvent

/**
 * The lifecycle events of the current activity.
 */
internal object CurrentActivityLifeCycleEventBus : InstabugEventBus<ActivityLifeCycleEvent>()
