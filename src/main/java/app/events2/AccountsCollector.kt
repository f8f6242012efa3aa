/*
 * When the owner's filter enables "accountTypes", adds the list to the DeviceInfoEvent's shared
 * JSON; the scope argument is not used.
 */
package app.events2

import android.accounts.AccountManager
import android.content.Context
import org.json.JSONArray
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class AccountsCollector(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The types of the accounts the app can see, each once.
        if (owner.filterConfig.value.isEnabled("accountTypes")) {
            // Any exception gives an empty list, so an enabled key is still written, as [].
            val types = runCatching { AccountManager.get(context).accounts.map { it.type }.distinct() }.getOrDefault(emptyList())
            json.put("accountTypes", JSONArray(types))
        }
    }
}
