/*
 * Persists one today/yesterday pair of network diagnostics as a JSON string under a single key in
 * app-private shared preferences. The preferences and one shared editor are fetched once, at
 * construction. If the context getter returns null at that moment, save and clear do nothing for
 * the object's whole life, and load falls back to two fresh NetworkDiagnostics.
 */
package ai.belmetor.library.networkDiagnostics.caching

import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnostics
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapper
import ai.belmetor.library.networkDiagnostics.model.toNetworkDiagnosticsWrapper
import ai.belmetor.library.networkDiagnostics.model.toJson

import android.content.Context
import android.content.SharedPreferences

internal class SharedPrefsNetworkDiagnosticsCache(
    private val ctxGetter: () -> Context?
) : NetworkDiagnosticsCache {

    private var sharedPreferences: SharedPreferences? = ctxGetter()?.getSharedPreferences(
        "instabug",
        Context.MODE_PRIVATE
    )
    private var editor: SharedPreferences.Editor? = sharedPreferences?.edit()

    override fun save(networkDiagnosticsWrapper: NetworkDiagnosticsWrapper) {
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor?.putString(NETWORK_DIAGNOSTICS_WRAPPER, networkDiagnosticsWrapper.toJson())
            ?.commit()
    }

    override fun load(): NetworkDiagnosticsWrapper {
        // The fresh wrapper is returned when no preferences were obtained, or when the lookup or
        // the conversion gives null.
        return sharedPreferences?.getString(NETWORK_DIAGNOSTICS_WRAPPER, "")
            ?.let { it.toNetworkDiagnosticsWrapper() }
            ?: NetworkDiagnosticsWrapper(
                yesterday = NetworkDiagnostics(),
                today = NetworkDiagnostics()
            )
    }

    override fun clear() {
        editor?.remove(NETWORK_DIAGNOSTICS_WRAPPER)?.commit()
    }

    internal companion object {
        private const val NETWORK_DIAGNOSTICS_WRAPPER = "network_diagnostics_wrapper"
    }
}
