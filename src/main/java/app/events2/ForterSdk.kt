/*
 * Singleton facade that hands its work to the shared SdkClient core. Initialisation builds a
 * config from site, user and session IDs and then fetches the SDK config. The plain init path
 * passes an empty session ID. Each init step catches exceptions and logs them instead of throwing.
 * Location updates are forwarded to the device-info plugin.
 */
package app.events2

import android.app.Application
import android.location.Location
import app.configuration.SdkConfig
import app.state.Log2
import app.tracking.TrackType

class ForterSdk : SdkFacade {
    override fun addListener(listener: EventListener2) {
        PersistedStringValue.getInstance().store.add(listener)
    }
    override fun isTrackEnabled(trackType: TrackType, siteId: String?) =
        core.execute(TrackInfo(trackType, siteId, 4))
    override fun init(app: Application, siteId: String, userId: String) =
        initWithIds(app, siteId, userId, "")
    fun initWithConfig(app: Application, config: SdkConfig) {
        try {
            core.fetchSdkConfig(app, config)
            Log2.info("ForterSDK", "[ForterSDK] Version 3.0.4 (5)")
        } catch (e: Exception) {
            Log2.error(
                "ForterSDK", "Exception on main init with configuration", e
            )
        }
    }
    fun initWithIds(app: Application, siteId: String, userId: String, sessionId: String) {
        try {
            val sdkConf = SdkConfFactory.createSdkConf(siteId, userId, sessionId)
            initWithConfig(app, sdkConf)
        } catch (e: Exception) {
            Log2.error(
                "ForterSDK", "Exception on main init with appcontext and IDs", e
            )
        }
    }
    override fun onLocationChanged(location: Location?) {
        // A location update is dropped silently if state validation fails, the registry is
        // missing, no plugin is found, or the location is null.
        if (core.validateState(false)) {
            val registry = core.dataPlugins
            if (registry != null) {
                // Reading lazyValue.value builds the plugin map on first access. The as? cast
                // gives null when the entry is missing or is a different type.
                val plugin = (registry.lazyValue.value as Map<*, *>)[DeviceInfoPlugin::class.java] as? DeviceInfoPlugin
                if (plugin != null && location != null) {
                    plugin.locationListener.onLocationChanged(location)
                }
            }
        }
    }
    companion object {
        @JvmField
        val instance = ForterSdk()
        @JvmField
        val core = SdkClient.INSTANCE
        @JvmStatic
        fun getInstance(): SdkFacade = ForterSdk.instance
    }
}
