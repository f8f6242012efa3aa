package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * Each dispatcher has its own single thread, so disk work and network work never run in parallel
 * within their kind.
 */
internal class RecordingDispatchers(
    internal val sessionReplay: SessionReplayInternal,
) {
    /**
     * Dispatcher used for sending payloads to the server.
     */
    @JvmField
    internal val networkIODispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Dispatcher used for reading and writing data to disk.
     */
    @JvmField
    internal val storageIODispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    init {
        // Retry dispatcher on a single-threaded executor; it is created but not kept.
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Run the given function on the storageIODispatcher.
     *
     * @param block the suspension block to run
     */
    fun runOnStorage(block: suspend (CoroutineScope) -> Unit) {
        // Blocks never run concurrently, but may interleave at their suspension points.
        sessionReplay.launch(storageIODispatcher) {
            block(this)
        }
    }

    /**
     * Run the given function off the main thread, on the networkIODispatcher.
     */
    fun runInBackground(block: suspend (CoroutineScope) -> Unit) {
        sessionReplay.launch(networkIODispatcher) {
            block(this)
        }
    }
}
