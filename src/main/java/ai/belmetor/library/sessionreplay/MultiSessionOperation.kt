/*
 * Adapts an operation on a list of directories to run on a base directory, building one
 * SessionReplayDirectory per session ID in the given order, without checking existence.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation
import java.io.File

internal class MultiSessionOperation(
    private val sessionsIds: List<String>,
    private val operation: FileOperation<List<SessionReplayDirectory>, List<*>>,
) : FileOperation<File, List<*>> {
    override fun invoke(input: File): List<*> {
        val sessions = sessionsIds.map { id -> SessionReplayDirectory(id, input) }
        return operation(sessions)
    }
}
