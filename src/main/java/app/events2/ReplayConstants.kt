package app.events2

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

/**
 * What lets the server tell a fresh fingerprint from a replayed one: a nonce new to each event
 * and a count of the fingerprints this install has made.
 */
class ReplayConstants(private val context: Context, private val owner: DeviceInfoEvent) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("nonce")) {
            owner.properties.put("nonce", UUID.randomUUID().toString())
        }
        if (owner.filterConfig.value.isEnabled("seq")) {
            owner.properties.put("seq", next(context))
        }
    }

    private companion object {
        @Synchronized
        fun next(context: Context): Long {
            val prefs = context.getSharedPreferences("forter_sdk_prefs", Context.MODE_PRIVATE)
            val seq = prefs.getLong("device_info_seq", 0L) + 1
            prefs.edit().putLong("device_info_seq", seq).apply()
            return seq
        }
    }
}
