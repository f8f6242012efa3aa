package ai.belmetor.library.sessionreplay.capturing

/**
 * A running screenshot capture source: started through [start], stopped through [close].
 */
internal interface CaptureHandle : AutoCloseable {
    fun start() = onStart()

    fun onStart()

    override fun close()
}
