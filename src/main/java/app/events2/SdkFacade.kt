/*
 * Declares how an app starts the SDK for a site and user, adds listeners, checks track types and
 * passes location updates.
 */
package app.events2

import android.app.Application
import android.location.Location
import app.tracking.TrackType

/**
 * The SDK's public surface.
 */
interface SdkFacade {
    fun addListener(listener: EventListener2)

    fun isTrackEnabled(trackType: TrackType, siteId: String?): Boolean

    fun init(app: Application, siteId: String, userId: String)

    fun onLocationChanged(location: Location?)
}
