package app.events2

import org.json.JSONException

/**
 * An event sent in batches. EventSendCoroutine drops it when isSuppressed() (an equal event is
 * already in flight) and rejects it unless passesFilter() (its feature is switched on).
 */
interface Batchable {
    fun isRequired(): Boolean = CacheValidator.isSuppressed(this as BaseEvent)

    fun isSuppressed(): Boolean = isRequired()

    fun isSendable(): Boolean = true

    @Throws(JSONException::class)
    fun isAllowed(): Boolean = true

    fun passesFilter(): Boolean = isSendable() && isAllowed()

    val isRecordable: Boolean get() = true
}
