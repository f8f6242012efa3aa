/*
 * Provides a version-guarded satellite transport check that the API 29 network path uses.
 */
package ai.belmetor.library.sessionprofiler

import ai.belmetor.library.BuildFieldsProvider
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.Q)
internal fun hasSatelliteTransport(capabilities: NetworkCapabilities): Boolean {
    // TRANSPORT_SATELLITE exists only from API 34, so older devices always report false.
    return if (BuildFieldsProvider.provideBuildVersion() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)
    } else {
        false
    }
}
