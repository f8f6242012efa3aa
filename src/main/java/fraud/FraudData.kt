package fraud

/**
 * Fraud detection identifiers and the time they were obtained.
 */
internal data class FraudData(
    val guid: String,
    val muid: String,
    val sid: String,
    val timestamp: Long
) {
    /** The identifiers as request params, merged into payment params by [PaymentParamsMerger]. */
    val params: Map<String, String>
        get() = mapOf("guid" to guid, "muid" to muid, "sid" to sid)
}
