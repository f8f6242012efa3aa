/*
 * Records the trackType enum name and the raw URI string the activity was opened with.
 */
package app.events2

import android.content.Context
import app.tracking.TrackType

/**
 * The link an activity was opened with.
 */
class ReferrerEvent(private val trackType: TrackType, private val uri: String) : BaseEvent(EventType.REFERRER) {
    override suspend fun addFields(context: Context) {
        properties.put("trackType", trackType.name)
        properties.put("uri", uri)
    }
}
