/*
 * Builds a system-integrity event that hashes the directories listed in its remote config and
 * reports the hash with the semicolon-joined directory list.
 */
package app.events2

import android.content.Context
import app.state.FileDigest
import app.state.toStringArray
import org.json.JSONArray

class SystemIntegrityCheck : BaseEvent(EventType.SYSTEM_INTEGRITY), ConfigDrivenEvent {

    override val usesRemoteConfig: Boolean
        get() = true

    override suspend fun addFields(context: Context) {
        // Without a dirs array no fields are added, yet shouldSend still depends only on the
        // config being non-empty.
        val dirs = configItems.value.findValue("dirs", JSONArray::class.java)?.toStringArray() ?: return
        val hash = FileDigest.computeHash(dirs)
        properties.put("hash", hash)
        properties.put("dirs", dirs.joinToString(";"))
    }

    override fun shouldSend(): Boolean = configItems.value.isNotEmpty()
}
