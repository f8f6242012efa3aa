package session.replay

/** A stored block whose name is not a sequence token. */
internal class AuthTokenResult(private val uri: String) : () -> String {
    override fun invoke(): String = "Invalid session replay storage block uri: $uri"
}

/** A stored block that could not be read. */
internal class BlockReadFailureMessage(private val uri: String) : () -> String {
    override fun invoke(): String = "Failed to read data block: $uri"
}

/** The remote config fetch failed. */
internal class ConfigErrorMessage(private val error: Exception) : () -> String {
    override fun invoke(): String = "Error fetching remote config: ${error.message}"
}

/** Events about to be written to a block. */
internal class FileWriteStartLog(
    private val fileUri: String,
    private val currentFileUri: String?,
    private val items: List<Any>,
) : () -> String {
    override fun invoke(): String = "Writing ${items.size} events to $fileUri (current file: $currentFileUri)"
}

/** A stored block that is gone. */
internal class MissingFileMessage(private val fileName: String) : () -> String {
    override fun invoke(): String = "File not found: $fileName"
}

/** Uploads wait while the bandwidth budget is spent. */
internal object UploadPausedMessage : () -> String {
    override fun invoke(): String = "Upload paused: bandwidth limit reached on a metered network"
}

/** The blocks an upload pass will send. */
internal class UploadPreparationMessage(
    private val tokens: List<String>,
    private val currentFileUri: String?,
) : () -> String {
    override fun invoke(): String = "Preparing upload of $tokens (current file: $currentFileUri)"
}

/** A captured view about to be encoded. */
internal class ViewRenderingMessage(private val rendering: ViewBitmapRendering) : () -> String {
    override fun invoke(): String = "Rendering ${rendering.renderType} ${rendering.scaledWidth}x${rendering.scaledHeight}"
}
