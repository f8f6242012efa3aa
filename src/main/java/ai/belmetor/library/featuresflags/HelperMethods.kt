package ai.belmetor.library.featuresflags

import org.json.JSONException
import org.json.JSONObject

internal object HelperMethods {

    /**
     * Formats a flag as "key -> value", or just "key" when the value is missing or empty. A
     * missing "key" throws JSONException.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun formatFeaturesFlagList(ibgFeatureFlag: JSONObject): String =
        if (ibgFeatureFlag.optString("value", null).isNullOrEmpty().not()) {
            "${ibgFeatureFlag.get("key")} -> " +
                "${ibgFeatureFlag.get("value") ?: "null"}"
        } else {
            // Without a value only the key is returned as a string
            "${ibgFeatureFlag.get("key")}"
        }
}
