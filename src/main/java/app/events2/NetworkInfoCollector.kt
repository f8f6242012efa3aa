/*
 * Gathers network details into the event's properties: proxy, connection type, the Wi-Fi SSID or a
 * mobile network type in its place, metered state, and the addresses of each interface. Each field
 * is added only if filterConfig enables its key. Failures in the connection type, SSID and
 * interface lookups are caught, so the key still gets a fallback value: "FAILURE" or an empty
 * object. EventFilter decides whether the event passes filtering, and CacheValidator decides
 * whether it counts as optional.
 */
package app.events2

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.NetworkInterface

class NetworkInfoCollector : BaseEvent(EventType.NETWORK), Dispatchable {
    override fun filterEvents(): Boolean {
        return EventFilter.isAllowed(this)
    }

    /**
     * Here, optional means suppressed by CacheValidator; inside an EventBatch, such an event is
     * reported as dropped instead of being sent.
     */
    override fun isOptional(): Boolean {
        return CacheValidator.isSuppressed(this)
    }

    override suspend fun addFields(context: Context) {
        if (filterConfig.value.isEnabled("proxy")) {
            val proxy = NetworkHelper.proxy(context)
            if (proxy != null) {
                // Fewer than three elements give "a:b" from the first two. Three or more append
                // "|excl:" and the third element, so [h, 80, x] gives "h:80|excl:x".
                val result = if (proxy.size < 3) {
                    String.format("%s:%s", proxy[0], proxy[1])
                } else {
                    String.format("%s:%s|excl:%s", proxy[0], proxy[1], proxy[2])
                }
                properties.put("proxy", result)
            }
        }
        if (filterConfig.value.isEnabled("currentNetworkType")) {
            var type: String
            try {
                val cm = ClipboardManagerProvider[
                    context,
                    "connectivity",
                    ConnectivityManager::class.java
                ]
                val activeNetwork = cm?.activeNetworkInfo
                // Only a connected active network of type WiFi gives "WiFi". Otherwise the manager
                // is fetched again, a connected mobile active network gives "DATA", and anything
                // else gives "OFFLINE".
                type = if (activeNetwork != null && activeNetwork.isConnected && activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    "WiFi"
                } else {
                    val cm2 = ClipboardManagerProvider[
                        context,
                        "connectivity",
                        ConnectivityManager::class.java
                    ]
                    val mobileNetwork = cm2?.activeNetworkInfo
                    if (mobileNetwork != null && mobileNetwork.isConnected && mobileNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                        "DATA"
                    } else {
                        "OFFLINE"
                    }
                }
            } catch (e: Exception) {
                // Any exception while querying connectivity is recorded as "FAILURE" instead of
                // leaving the key out.
                type = "FAILURE"
            }
            properties.put("currentNetworkType", type)
        }
        if (filterConfig.value.isEnabled("currentSSID")) {
            // The value starts as "FAILURE", so it stays that way if both the Wi-Fi and the
            // telephony lookups fail.
            var ssid = "FAILURE"
            var gotSsid = false
            try {
                val wm = ClipboardManagerProvider[
                    context.applicationContext,
                    "wifi",
                    WifiManager::class.java
                ]
                if (wm != null) {
                    val connInfo = wm.connectionInfo
                    val name = connInfo.ssid
                    // The placeholder "<unknown ssid>" counts as no SSID, so the telephony
                    // fallback runs.
                    if (!name.equals("<unknown ssid>")) {
                        ssid = name
                        gotSsid = true
                    }
                }
            } catch (_: Exception) {
            }
            // Without a usable SSID the mobile network type is reported instead
            if (!gotSsid) {
                try {
                    val tm = ClipboardManagerProvider[
                        context,
                        "phone",
                        TelephonyManager::class.java
                    ]
                    if (tm != null) {
                        // NetworkTypeMapper turns the telephony network type code into the
                        // reported string.
                        ssid = NetworkTypeMapper.map(tm.getNetworkType())
                    }
                } catch (_: Throwable) {
                }
            }
            properties.put("currentSSID", ssid)
        }
        if (filterConfig.value.isEnabled("isMetered")) {
            properties.put("isMetered", NetworkHelper.isMetered(context))
        }
        if (filterConfig.value.isEnabled("interfaces")) {
            var result: JSONObject
            try {
                val nis = NetworkInterface.getNetworkInterfaces()
                // Each interface is keyed by its display name, with a list of all its addresses.
                result = JSONObject()
                while (nis.hasMoreElements()) {
                    val ni = nis.nextElement() as NetworkInterface
                    val addrs = ni.inetAddresses
                    // Interfaces with no address are left out entirely.
                    if (addrs.hasMoreElements()) {
                        val niName = ni.displayName
                        val entries = JSONArray()
                        while (addrs.hasMoreElements()) {
                            val addr = addrs.nextElement() as InetAddress
                            val entry = JSONObject()
                            // canonicalHostName may do a reverse DNS lookup, so this loop can
                            // block for each address.
                            entry.put("hostname", addr.canonicalHostName)
                            entry.put("addr", addr.hostAddress)
                            entries.put(entry)
                        }
                        // Interfaces that share a display name overwrite each other, and the last
                        // one wins.
                        result.put(niName, entries)
                    }
                }
            } catch (e: Exception) {
                // Any failure discards the partial results and reports an empty object instead.
                result = JSONObject()
            }
            properties.put("interfaces", result)
        }
    }
}
