/*
 * Describes a page navigation as a batchable event whose properties hold only the page and session
 * fields that the session config enables. EventFilter decides whether it may be sent, and its name
 * joins the type value with the lowercased navigation type.
 */
package app.events2

import android.content.Context
import app.tracking.NavigationType
import org.json.JSONObject

class NavigationEvent(val pageId: String?,
    val pageTitle: String,
    val pageCategory: String? = null,
    val navigationType: NavigationType ,
    val sessionId: String? = null,
    val other: String? = null) : BaseEvent(EventType.NAVIGATION), Batchable {

    override fun isSendable(): Boolean = EventFilter.isAllowed(this)

    override val isRecordable = false

    override suspend fun addFields(context: Context) {
        sessionState.value.let { config ->
            if (config.isEnabled("pageTitle")) {
                properties.put("pageTitle", pageTitle)
            }
            if (config.isEnabled("pageID")) {
                properties.put("pageID", pageId)
            }

            if (config.isEnabled("pageCategory")) {
                properties.put("pageCategory", pageCategory)
            }
            if (config.isEnabled("sessionID")) {
                properties.put("sessionID", sessionId)
            }
            if (config.isEnabled("other")) {
                properties.put("other", other)
            }
        }
    }

    /**
     * Returns the properties object itself, so fields added later show up in the JSON and changes
     * to the result alter the event.
     */
    override fun toJson(): JSONObject = properties

    override val eventName: String get() = "${eventType.value}${navigationType.toString().lowercase()}"
}
