package session.replay

import java.io.File
import java.io.FileOutputStream

/**
 * Appends [content] to this file.
 * Creates the file if it doesn't exist.
 */
fun File.appendText(content: String) {
    // Append mode keeps existing bytes; content is written as UTF-8.
    FileOutputStream(this, true).use { fos ->
        fos.write(content.toByteArray(Charsets.UTF_8))
        fos.flush()
    }
}
