package fraud

/**
 * Merges fraud identifiers into payment-related request fragments such as `source_data`
 * or `payment_method_data`.
 */
internal class PaymentParamsMerger() {

    /**
     * Applies fraud mappings to the first payment params entry found, checked in a fixed order.
     */
    fun mergeSharedFields(
        params: Map<String, Any?>,
        data: FraudData?
    ): Map<String, Any?> {
        // setOf keeps insertion order, so source_data wins over payment_method_data when both
        // exist; only one is merged.
        val target = setOf("source_data", "payment_method_data")
            .firstOrNull { params.containsKey(it) } ?: return params
        return mergeNestedParams(params, target, data)
    }

    private fun mergeNestedParams(
        params: Map<String, Any?>,
        key: String,
        data: FraudData?
    ): Map<String, Any?> {
        val nested = (params[key] as? Map<String, Any?>) ?: return params
        val fraudInput = data?.params ?: emptyMap()

        // Fraud entries override nested keys of the same name; a non-map value leaves params
        // unchanged.
        val merged = nested + fraudInput
        return params + (key to merged)
    }
}
