package session.replay

/**
 * Lazily builds the message announcing a switch from a full file to a new one.
 */
class FileRotationLog(
    private val currentFile: String,
    private val newFile: String,
) : Function0<String> {
    override fun invoke(): String =
        "New Current file $currentFile is full, switching to new file $newFile"
}
