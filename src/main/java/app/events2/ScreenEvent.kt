package app.events2

import android.content.Context
import app.tracking.ScreenType

/**
 * A screen the user reached; sent signed to the screen endpoint, tagged with navigationType.
 */
class ScreenEvent(
    private val name: String,
    private val className: String,
    private val screenType: ScreenType,
    private val sessionID: String?,
    val navigationType: String = screenType.name.lowercase(),
) : BaseEvent(EventType.SCREEN) {
    override suspend fun addFields(context: Context) {
        properties.put("name", name)
        properties.put("className", className)
        properties.put("screenType", screenType.name)
        properties.put("sessionID", sessionID)
    }
}
