/*
 * Holds one serializable flag with a required key and an optional value. fromJson throws when
 * "key" is missing and leaves value null when "value" is absent.
 */
package ai.belmetor.library.featuresflags.model

import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

data class BelmetorFeatureFlag(
    val key: String,
    val value: String? = null
) : Serializable {

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(jsonObject: JSONObject): BelmetorFeatureFlag = BelmetorFeatureFlag(
            key = jsonObject.getString("key"),
            value = jsonObject.optString("value", null)
        )
    }
}
