/*
 * Installs the given handler, or null, on the messenger under one fixed channel name.
 */
package session.replay

import io.flutter.plugin.common.BinaryMessenger

internal suspend fun flutterMessageHandlerCoroutine(
    messenger: BinaryMessenger,
    handler: BinaryMessenger.BinaryMessageHandler?,
) {
    messenger.setMessageHandler("com.amplitude.sessionreplay", handler)
}
