// Stand-in for Braintree v5 data-collector (DataCollector, its request, callback and result under their short names).
package h5

import android.content.Context
import com.braintreepayments.api.core.Authorization
import java.util.UUID
import org.json.JSONObject

/** DataCollector. */
class b_2(context: Context, private val authorization: String) {
    /** collectDeviceData(context, request, callback): the device data JSON with a fresh correlation id. */
    fun b(context: Context, request: e, callback: c) {
        val error = Authorization.error(authorization)
        if (error != null) {
            callback.a(f.a_2(error))
            return
        }
        val correlationId = UUID.randomUUID().toString().replace("-", "")
        callback.a(f.b_2(JSONObject().put("correlation_id", correlationId).toString()))
    }
}

/** DataCollectorRequest. */
class e(val hasUserLocationConsent: Boolean)

/** DataCollectorCallback. */
interface c {
    fun a(dataCollectorResult: f)
}

/** DataCollectorResult. */
sealed class f {
    /** Success. */
    class b_2(private val deviceData: String) : f() {
        fun a(): String = deviceData
    }

    /** Failure. */
    class a_2(private val error: Exception) : f() {
        fun a(): Exception = error
    }
}
