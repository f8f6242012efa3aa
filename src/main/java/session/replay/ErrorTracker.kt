/*
 * Keeps only the latest error, a message or exception class name joined to its source by an
 * underscore. The field is transient, so serializers skip it.
 */
package session.replay

class ErrorTracker {
    @Transient
    var lastError: String? = null

    fun recordMessage(
        message: String,
        source: String,
    ) {
        try {
            this.lastError = "${message}_$source"
        } catch (_: Throwable) {
        }
    }

    fun recordThrowable(
        throwable: Throwable,
        source: String,
    ) {
        try {
            this.lastError = "${throwable::class.java.name}_$source"
        } catch (_: Throwable) {
        }
    }
}
