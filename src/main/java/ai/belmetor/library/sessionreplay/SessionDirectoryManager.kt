/*
 * Resolves session replay directories under a "session-replay" folder inside a base directory
 * obtained from the context, and runs file operations on them. Each directory lookup and each
 * change to currentSpanId is queued as a task under the "SR-dir-exec" key on the ordered executor.
 * A setCurrentSpanId call made earlier is seen by lookups queued after it. The three getters block
 * with get() until their task finishes, and they report and log failures instead of throwing. Old
 * directories are the entries whose name differs from the current span ID.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.threading.OrderedExecutorService
import android.content.Context
import java.io.File
import java.util.concurrent.Future

internal class SessionDirectoryManager(
    private val executor: OrderedExecutorService,
    private val ctxGetter: Function0<Context?>,
    private val baseDirectoryGetter: Function1<Context, File?>,
) : FileOperationDispatcher {
    /**
     * Set and read only inside executor tasks; null means no current span, so lookups of the
     * current directory return null.
     */
    private var currentSpanId: String? = null

    override fun getCurrentSpanDirectory(): SessionReplayDirectory? =
        executor
            .submit("SR-dir-exec") {
                try {
                    getCurrentDirInternal()
                } catch (e: Throwable) {
                    val message = "Failure while retrieving current dir".constructErrorMessage(e)
                    InstabugCore.reportError(e, message)
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        message,
                        e,
                    )
                    null
                }
            }.get()

    override fun getFilesDirectory(): File? =
        executor
            .submit("SR-dir-exec") {
                try {
                    getBaseDirectory()
                } catch (e: Throwable) {
                    val message = "Failure while retrieving files dir".constructErrorMessage(e)
                    InstabugCore.reportError(e, message)
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        message,
                        e,
                    )
                    null
                }
            }.get()

    override fun getOldSpansDirectories(): List<SessionReplayDirectory> =
        executor
            .submit("SR-dir-exec") {
                try {
                    getOldSessionDirectories()
                } catch (e: Throwable) {
                    val message = "Failure while retrieving old dirs".constructErrorMessage(e)
                    InstabugCore.reportError(e, message)
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        message,
                        e,
                    )
                    // After get, orEmpty turns this null into an empty list for the caller.
                    null
                }
            }.get()
            .orEmpty()

    override fun setCurrentSpanId(id: String?) {
        executor.execute("SR-dir-exec") {
            try {
                currentSpanId = id
            } catch (e: Throwable) {
                val message =
                    "Failure while setting current span ID".constructErrorMessage(e)
                InstabugCore.reportError(e, message)
                BelmetorSDKLogger.e(
                    "BELMETOR-SR",
                    message,
                    e,
                )
            }
        }
    }

    private fun getBaseDirectory(): File? {
        val context = ctxGetter() ?: return null
        val baseDirectory = baseDirectoryGetter(context) ?: return null
        // For a base directory B this yields B/session-replay; a null context or a null base
        // directory yields null instead.
        return File(baseDirectory, "session-replay")
    }

    private fun getCurrentDirInternal(): SessionReplayDirectory? {
        // Both a current span ID and a base directory are required; otherwise the result is null.
        val span = currentSpanId ?: return null
        val filesDirectory = getBaseDirectory() ?: return null
        return SessionReplayDirectory(span, filesDirectory)
    }

    private fun getOldSessionDirectories(): List<SessionReplayDirectory> {
        val filesDir = getBaseDirectory() ?: return emptyList()
        // listFiles returns null when the folder is missing or unreadable, which becomes an empty
        // list. With entries a, b and c and current span b, directories for a and c are returned;
        // plain files that pass the name filter are included as well.
        return filesDir
            .listFiles {
                it.name != currentSpanId
            }.orEmpty()
            .map { SessionReplayDirectory(it.name, filesDir) }
    }

    override fun <T> submitOperation(
        operation: FileOperation<File, T>,
    ): Future<T?> =
        executor.submit("SR-dir-exec") {
            // No try/catch here. A missing base directory completes the future with null, and
            // exceptions thrown by operation are not reported or logged here.
            getBaseDirectory()?.let { operation(it) }
        }

    fun <T> runOnCurrentSpanDirectory(
        operation: FileOperation<SessionReplayDirectory, T>,
    ): Future<T?> =
        executor.submit("SR-dir-exec") {
            // Completes with null when there is no current span or no base directory, without
            // calling operation.
            getCurrentDirInternal()?.let { operation(it) }
        }

    fun <T> runOnFilesDirectory(operation: FileOperation<List<SessionReplayDirectory>, T>): Future<T> =
        executor.submit("SR-dir-exec") {
            // The operation always runs, and it receives only old directories, excluding the
            // current span. It gets an empty list when the base directory is unavailable.
            operation(getOldSessionDirectories())
        }
}
