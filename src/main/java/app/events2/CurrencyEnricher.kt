package app.events2

import android.content.Context
import java.util.Currency
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class CurrencyEnricher(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The currency of the app's locale, e.g. "EUR" for de-DE; left out when the locale has no country.
        if (owner.filterConfig.value.isEnabled("currency")) {
            val locale = context.resources.configuration.locales[0]
            json.put("currency", runCatching { Currency.getInstance(locale).currencyCode }.getOrNull())
        }
    }
}
