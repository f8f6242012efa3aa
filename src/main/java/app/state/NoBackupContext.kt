/*
 * Redirects database files into the no-backup directory, creating it if missing. When that
 * directory is null, it falls back to the normal database path.
 */
package app.state

import android.content.Context
import android.content.ContextWrapper
import java.io.File

class NoBackupContext(context: Context) : ContextWrapper(context) {

  override fun getDatabasePath(name: String): File {
    val directory = baseContext.noBackupFilesDir ?: return super.getDatabasePath(name)
    if (!directory.exists()) directory.mkdirs()
    return File(directory, name)
  }
}
