/*
 * One shared event bus instance that carries only FrustratingExperienceEvent values.
 */
package ai.belmetor.library.frustratingexperience

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus

internal object FrustratingExperienceEventBus : InstabugEventBus<FrustratingExperienceEvent>()
