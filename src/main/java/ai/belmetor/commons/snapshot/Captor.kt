package ai.belmetor.commons.snapshot

/**
 * Something that captures a snapshot again and again while started.
 */
interface Captor {
    fun getId(): Int

    fun start()

    fun shutdown()

    val isShutdown: Boolean
}
