package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class KeyboardLanguagesCollector(
    private val collector: DeviceInfoEvent,
    private val context: Context,
    private val target: JSONObject
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (collector.filterConfig.value.isEnabled("enabledKeyboardsLanguages")) {
            val keyboardsLanguages =
                DeviceInfoUtils.getEnabledKeyboardLanguages(context)
            val startIndex = 0
            // Values under 250 chars are kept whole; longer ones are cut to 249, e.g. 300 becomes
            // 249.
            val endIndex = if (keyboardsLanguages.length < 250)
                keyboardsLanguages.length
            else
                249
            target.put(
                "enabledKeyboardsLanguages",
                keyboardsLanguages.substring(startIndex, endIndex)
            )
        }
    }

}
