package app.events2

import android.content.Context
import app.tracking.ScreenType

/**
 * A screen the user reached, and how they got there.
 */
class ScreenEvent(
    val navigationType: String,
    private val screenName: String,
    private val screenType: ScreenType,
    private val sessionID: String,
) : BaseEvent(EventType.SCREEN) {
    override suspend fun addFields(context: Context) {
        properties.put("navigationType", navigationType)
        properties.put("screenName", screenName)
        properties.put("screenType", screenType.name)
        properties.put("sessionID", sessionID)
    }
}
