package app.events2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.json.JSONArray
import org.json.JSONObject

/**
 * Facts about the device's network, read from ConnectivityManager.
 */
object NetworkHelper {
    private fun connectivity(context: Context) =
        ClipboardManagerProvider[context, Context.CONNECTIVITY_SERVICE, ConnectivityManager::class.java]

    /**
     * The proxy in use as host and port, plus the exclusion list when there is one; null without a
     * proxy.
     */
    @JvmStatic
    fun proxy(context: Context): Array<String>? {
        val proxy = connectivity(context)?.defaultProxy ?: return null
        if (proxy.host.isNullOrEmpty()) return null
        val exclusions = proxy.exclusionList.orEmpty().joinToString(",")
        return if (exclusions.isEmpty()) arrayOf(proxy.host, proxy.port.toString())
        else arrayOf(proxy.host, proxy.port.toString(), exclusions)
    }

    /** Whether the active network reaches the internet. */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = connectivity(context) ?: return false
        val network = manager.activeNetwork ?: return false
        return manager.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /** Whether the active network is metered. */
    @JvmStatic
    fun isMetered(context: Context): Boolean = connectivity(context)?.isActiveNetworkMetered ?: false

    /**
     * How the active network is set up: interface, DNS servers, search domains, MTU and private
     * DNS; empty when there is no active network.
     */
    @JvmStatic
    fun getConfiguredNetwork(context: Context): JSONObject {
        val network = JSONObject()
        val manager = connectivity(context) ?: return network
        val link = manager.getLinkProperties(manager.activeNetwork ?: return network) ?: return network
        network.put("interfaceName", link.interfaceName)
        network.put("dnsServers", JSONArray(link.dnsServers.map { it.hostAddress }))
        network.put("domains", link.domains)
        network.put("mtu", link.mtu)
        network.put("privateDnsActive", link.isPrivateDnsActive)
        return network
    }
}
