// Stand-in for Braintree v5 data-collector (DataCollector, its request, callback and result).
package com.braintreepayments.api.datacollector

import android.content.Context
import com.braintreepayments.api.core.Authorization
import java.util.UUID
import org.json.JSONObject

class DataCollector(context: Context, private val authorization: String) {
    /** The device data JSON with a fresh correlation id. */
    fun collectDeviceData(context: Context, request: DataCollectorRequest, callback: DataCollectorCallback) {
        val error = Authorization.error(authorization)
        if (error != null) {
            callback.onDataCollectorResult(DataCollectorResult.Failure(error))
            return
        }
        // The request's location consent is ignored here; in Braintree it decides whether the
        // device's location may be collected.
        val correlationId = UUID.randomUUID().toString().replace("-", "")
        callback.onDataCollectorResult(DataCollectorResult.Success(JSONObject().put("correlation_id", correlationId).toString()))
    }
}

class DataCollectorRequest(val hasUserLocationConsent: Boolean)

interface DataCollectorCallback {
    fun onDataCollectorResult(dataCollectorResult: DataCollectorResult)
}

sealed class DataCollectorResult {
    class Success(val deviceData: String) : DataCollectorResult()

    class Failure(val error: Exception) : DataCollectorResult()
}
