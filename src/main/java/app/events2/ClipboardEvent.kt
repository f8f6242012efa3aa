/*
 * Event carrying one clipboard label string, stored as the "label" property when fields are added.
 * Caching and persistence decisions go to CacheValidator and EventFilter.
 */
package app.events2

import android.content.Context

internal class ClipboardEvent(private val clipboardLabel: String) :
    BaseEvent(EventType.CLIPBOARD),
    Dispatchable {

    override fun isRequired(): Boolean {
        return CacheValidator.isSuppressed(this)
    }

    override suspend fun addFields(context: Context) {
        properties.put("label", clipboardLabel)
    }

    override fun isPersistable(): Boolean {
        return EventFilter.isPersistable(this)
    }
}
