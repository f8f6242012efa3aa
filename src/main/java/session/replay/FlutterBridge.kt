/*
 * Sends text messages to a Flutter BinaryMessenger. sendMessage encodes the string as UTF-8 into a
 * direct ByteBuffer, then launches a SendReplayMessageJob in the recorder on the main dispatcher.
 * While no messenger is set, messages are dropped.
 */
package session.replay

import android.view.View
import com.amplitude.android.sessionreplay.config.MaskLevel
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

internal class FlutterBridge(
    internal val scope: FlutterViewRecorder,
    internal val mainDispatcher: CoroutineDispatcher
) {

    var messenger: BinaryMessenger? = null
    var handler: EmbeddedViewEventRef? = null

    fun maskView(
        view: View,
        maskLevel: MaskLevel?,
        displayMetrics: DeviceProfile
    ) {
    }

    fun sendMessage(message: String) {
        // The messenger is read once, so clearing the field later does not affect this send.
        val messenger = messenger ?: return

        val messageBytes = message.toByteArray(Charsets.UTF_8)
        val buffer = ByteBuffer.allocateDirect(messageBytes.size).apply {
            put(messageBytes)
        }
        scope.launch(mainDispatcher) { SendReplayMessageJob(messenger, buffer).execute() }
    }
}
