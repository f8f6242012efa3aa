package session.replay

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

/**
 * Job to send a replay message over the Flutter binary messenger.
 */
internal class SendReplayMessageJob(
    private val messenger: BinaryMessenger,
    private val buffer: ByteBuffer,
) {
    /**
     * The Flutter side must listen on this exact channel name.
     */
    fun execute() {
        messenger.send("com.amplitude.sessionreplay", buffer)
    }
}
