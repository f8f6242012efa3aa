package app.events2

import app.tracking.TrackType

/**
 * A question to the SDK core: is [type] tracked for [siteId]? [version] is the asking API's level.
 */
data class TrackInfo(val type: TrackType, val siteId: String?, val version: Int)
