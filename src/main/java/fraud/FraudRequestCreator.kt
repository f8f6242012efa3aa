package fraud

/**
 * Creates the request that fetches fraud detection data.
 */
internal interface FraudRequestCreator {
    fun createRequest(data: FraudData?): CodecList
}
