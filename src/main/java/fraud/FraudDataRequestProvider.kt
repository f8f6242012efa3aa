/*
 * Turns FraudData into request parameters through the factory and pairs them with the guid. When
 * the data is null, the guid is an empty string.
 */
package fraud

import android.content.Context

/**
 * Creates FraudData request payloads.
 */
internal class FraudDataRequestProvider(private val paramsFactory: FraudDataRequestParamsFactory) :
    FraudRequestCreator {

    constructor(context: Context) : this(FraudDataRequestParamsFactory(context))

    override fun createRequest(data: FraudData?): CodecList {
        val params = paramsFactory.buildParams(data)
        return CodecList(params, data?.guid ?: "")
    }
}
