/*
 * Builds a missing-data log message; a null file name prints as null.
 */
package session.replay

class DataBlockSizeMessage(
    private val fileName: String?,
): () -> String {
    override fun invoke(): String = "Get data block size - Unable to locate stored data for $fileName"
}
