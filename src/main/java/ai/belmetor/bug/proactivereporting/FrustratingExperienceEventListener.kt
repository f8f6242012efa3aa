/*
 * A single-method interface, so a Kotlin lambda can stand for the listener.
 */
package ai.belmetor.bug.proactivereporting

import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent

/**
 * Told of each frustrating-experience event.
 */
internal fun interface FrustratingExperienceEventListener {
    fun onFrustratingExperience(event: FrustratingExperienceEvent)
}
