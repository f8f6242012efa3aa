package ai.belmetor.library.networkv2

/**
 * Exception thrown when a request fails.
 *
 * @param requestCode the HTTP request code.
 * @param message additional information about the error.
 */
open class RequestException(val requestCode: Int, message: String = "") : Exception(message) {
    /**
     * The message part is left out when the message is null or empty; the result ends with a
     * space.
     */
    override fun toString(): String {
        return "RequestException(requestCode = " +
            "$requestCode" +
            (if (!message.isNullOrEmpty()) ", message= $message" else "") +
            ") "
    }
}
