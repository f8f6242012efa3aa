package app.events2

import android.content.Context
import android.location.Location
import android.location.LocationListener

/**
 * Keeps the device facts that arrive from outside the SDK: the last location fix the app hands
 * over.
 */
class DeviceInfoPlugin(private val context: Context) : NsdPlugin {
    @Volatile
    var lastLocation: Location? = null
        private set

    val locationListener = LocationListener { location -> lastLocation = location }

    override fun start() {}
}
