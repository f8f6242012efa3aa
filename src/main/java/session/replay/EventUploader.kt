package session.replay

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

/**
 * Pulls data out of the storage and uploads it to the Amplitude backend
 */
internal abstract class EventUploader(
    val storage: SequenceIdStorage,
    val dispatchers: RecordingDispatchers,
    val logger: ForwardingLogger,
    val config: BandwidthThrottler,
) {
    internal var pendingBlocks: List<String> = listOf()
    internal val sequenceCounter = AtomicInteger(0)
    internal val lastSuccessTime = AtomicLong(0)
    internal val failureCount = AtomicInteger(0)
    internal val quotaExceededCount = AtomicInteger(0)
    /**
     * Starts at 1, while sequenceCounter starts at 0.
     */
    internal val sequenceId = AtomicInteger(1)
    /**
     * True while the pipeline runs: the recorder sets it when it starts the
     * pipeline and clears it on shutdown, and a delayed flush is scheduled only while it is set.
     */
    @JvmField
    internal var running = false

    internal var closed = false

    /**
     * A channel that is used to pass file names of session replay blocks that
     * need to be uploaded to Amplitude, or re-uploaded in the case that a server
     * error was returned when uploading.
     */
    @JvmField
    internal val uploadChannel = Channel<WriteQueueMessage>(Channel.UNLIMITED)
    /**
     * Both channels are unbounded, so sending never suspends.
     */
    @JvmField
    internal val retryChannel = Channel<String>(Channel.UNLIMITED)

    /**
     * The hook runs FlushThread at JVM shutdown; each uploader instance registers its own and
     * stays reachable through it.
     */
    init {
        // A shutdown thread to catch when the app is exiting
        Runtime.getRuntime().addShutdownHook(FlushThread(this))
    }

    /**
     * Uploads the given blocks of a session and returns the response.
     */
    internal abstract fun upload(
        urls: java.util.ArrayList<String>,
        sessionId: String,
    ): SimpleUrlResponse

    /**
     * Processes a response returned from an upload of the given session.
     */
    open suspend fun processResponse(
        response: SimpleUrlResponse,
        sessionId: String,
    ) = handleResponse(this, response, sessionId)

    internal companion object {
        suspend fun handleResponse(
            uploader: EventUploader,
            response: SimpleUrlResponse,
            sessionId: String,
        ) {
            // Only 200 counts as success; any other 2xx takes the error path and keeps the blocks.
            val success = response.code == 200
            val quotaExceeded = response.code == 402

            // Clear blocks from storage after a successful upload or when the quota is exceeded
            if (success || quotaExceeded) {
                // Run on the storage I/O dispatcher
                uploader.dispatchers.sessionReplay.async(uploader.dispatchers.storageIODispatcher) {
                    // Awaited, so eviction finishes before counters change; it also runs on 402,
                    // so that data is dropped with no retry.
                    uploader.storage.deleteFile(
                        sessionId,
                    )
                }.await()
            }

            when {
                success -> {
                    // Success resets the failure streak; a 402 leaves failureCount unchanged.
                    uploader.lastSuccessTime.set(System.currentTimeMillis())
                    uploader.failureCount.set(0)
                }

                quotaExceeded -> {
                    uploader.logger.warn("Quota exceeded (${response.code}). Discarding data block without retry.")
                    uploader.quotaExceededCount.incrementAndGet()
                }

                else -> {
                    uploader.logger.error("Error response: ${response.code}. Keeping data block for next upload attempt.")
                    uploader.failureCount.incrementAndGet()
                }
            }
        }
    }
}
