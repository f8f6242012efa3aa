/*
 * Drains the owner's upload channel until it closes and handles each message by type. DISCARD
 * deletes every file in the storage directory and starts a fresh file. FLUSH resets the sequence
 * counter and posts an upload request to the retry channel. Any other message writes its data, if
 * any, and is counted. It then either schedules a delayed flush or, once the count reaches a
 * ceiling, resets the counter and requests an immediate upload.
 */
package session.replay

internal class EventQueueProcessor(private val owner: EventUploader) {
    suspend fun process() {
        for (eventMessage in owner.uploadChannel) {
            when (eventMessage.type) {
                SdkEvent.DISCARD -> {
                    try {
                        owner.storage.storageDir.listFiles()?.forEach { it.delete() }
                        owner.storage.createFileUri()
                    } catch (e: Exception) {
                        owner.logger.error("Error discarding queued replay. Error: ${e.message}")
                    }
                }
                SdkEvent.FLUSH -> {
                    owner.sequenceCounter.set(0)
                    owner.retryChannel.trySend("#!upload")
                }
                else -> {
                    eventMessage.data?.let {
                        try {
                            owner.storage.writeData(it)
                        } catch (e: Exception) {
                            owner.logger.error("Error writing event to pipeline. Error: ${e.message}")
                        }
                    }

                    // The counter advances even when the message carried no data.
                    val eventCount = owner.sequenceCounter.incrementAndGet()
                    // The ceiling shrinks as the sequence ID grows: ID 1 gives 100000 and ID 400
                    // gives 250. Any ID above 100000 yields 0, which is replaced by 1 so every
                    // event uploads.
                    val maxEventCount =
                        (100_000 / owner.sequenceId.get())
                            .takeIf { it != 0 } ?: 1

                    if (eventCount < maxEventCount) {
                        owner.dispatchers.runOnStorage(DelayedFlushJob(owner))
                    } else {
                        owner.sequenceCounter.set(0)
                        owner.retryChannel.trySend("#!upload")
                    }
                }
            }
        }
    }
}
