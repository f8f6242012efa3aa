/*
 * Turns a raw vitals map into a JSON string with the lcp_mus, cls and fid_mus entries. It returns
 * null when the input is null or holds no key from supportedVitals().
 */
package ai.belmetor.apm.webview.webview_trace.model

import ai.belmetor.library.map.Mapper

import org.json.JSONObject

internal class VitalsJsonMapper : Mapper<Map<String, Any?>?, String?> {
    override fun map(from: Map<String, Any?>?): String? {
        // A supported key other than the three written below is kept by this filter but never
        // reaches the JSON.
        val vitals = from?.filterKeys {
            it in WebViewTraceVitals.supportedVitals()
        }?.takeIf { it.isNotEmpty() } ?: return null

        return JSONObject().apply {
            putLongValue("lcp_mus", vitals)
            putDoubleValue("cls", vitals)
            putLongValue("fid_mus", vitals)
        }.toString()
    }

    /**
     * The value must be a Double or null, and any other type throws ClassCastException. toLong
     * truncates toward zero, so 1500.7 is written as 1500.
     */
    private fun JSONObject.putLongValue(key: String, vitals: Map<String, Any?>) {
        val value = vitals[key] as Double?
        if (value != null) {
            put(key, value.toLong())
        }
    }

    /**
     * cls keeps its fraction, so 0.125 is written as 0.125; other types throw as above.
     */
    private fun JSONObject.putDoubleValue(key: String, vitals: Map<String, Any?>) {
        val value = vitals[key] as Double?
        if (value != null) {
            put(key, value.toDouble())
        }
    }

    companion object {
        @JvmStatic
        fun createMapper(): Mapper<Map<String, Any?>?, String?> = VitalsJsonMapper()
    }
}
