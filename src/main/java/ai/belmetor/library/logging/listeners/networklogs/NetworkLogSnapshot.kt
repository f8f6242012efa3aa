package ai.belmetor.library.logging.listeners.networklogs

/**
 * logSource stays -1 unless the seven-argument constructor sets it; equal snapshots may still
 * differ in logSource.
 */
data class NetworkLogSnapshot(
    var url: String?,
    var requestHeaders: Map<String, Any?>?,
    var requestBody: String?,
    var responseHeaders: Map<String, Any?>?,
    var response: String?,
    val responseCode: Int,
) {
    // Kept out of the primary constructor so it takes no part in equals, hashCode and copy
    var logSource: Int = -1
        /**
         * Only code in this module can change logSource after construction.
         */
        internal set

    constructor(
        url: String?,
        requestHeaders: Map<String, Any?>?,
        requestBody: String?,
        responseHeaders: Map<String, Any?>?,
        response: String?,
        responseCode: Int,
        logSource: Int,
    ) : this(url, requestHeaders, requestBody, responseHeaders, response, responseCode) {
        this.logSource = logSource
    }
}
