/*
 * Suspending step that reads application info with the stored context and, only when the reader
 * returns non-null, puts it under "applicationsInfo" in the shared JSON object.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class ApplicationsInfoCollector(private val context: Context, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val applicationsInfo = ApplicationsInfoReader.read(context)
        if (applicationsInfo != null) json.put("applicationsInfo", applicationsInfo)
    }
}
