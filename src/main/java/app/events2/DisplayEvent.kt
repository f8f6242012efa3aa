package app.events2

import android.content.Context
import android.text.TextUtils

/**
 * Event that reports an action on a display of the device.
 *
 * @param action Specifies what happened to the display.
 * @param displayInfo Information about the display.
 */
class DisplayEvent(
    action: String,
    displayInfo: RequestRecord
) : BaseEvent(EventType.DISPLAY), Batchable {

    private val action: String
    private val displayInfo: RequestRecord

    init {
        this.action = action
        this.displayInfo = displayInfo
    }

    /**
     * Suppression and filtering delegate to CacheValidator and EventFilter, which
     * EventSendCoroutine checks in that order.
     */
    override fun isSuppressed(): Boolean {
        return CacheValidator.isSuppressed(this)
    }

    override fun passesFilter(): Boolean {
        return EventFilter.isAllowed(this)
    }

    override suspend fun addFields(context: Context) {
        // Action and id are always written. Name and owner package are skipped when null or empty.
        properties.put("action", action)
        properties.put("id", displayInfo.code)
        if (!TextUtils.isEmpty(displayInfo.name)) {
            properties.put("name", displayInfo.name)
        }
        if (!TextUtils.isEmpty(displayInfo.ownerPackageName)) {
            properties.put("ownerPkgName", displayInfo.ownerPackageName)
        }
    }
}
