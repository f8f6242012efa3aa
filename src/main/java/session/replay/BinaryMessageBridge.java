/*
 * Adapts a FlutterBridge to Flutter's binary message handler interface by keeping it in a public
 * final field.
 */
package session.replay;

import io.flutter.plugin.common.BinaryMessenger;

public final class BinaryMessageBridge implements BinaryMessenger.BinaryMessageHandler {
    public final FlutterBridge handler;

    public BinaryMessageBridge(FlutterBridge handler) {
        this.handler = handler;
    }
}
