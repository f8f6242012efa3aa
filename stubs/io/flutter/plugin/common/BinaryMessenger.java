// Stand-in for the Flutter engine's BinaryMessenger (host interface; a Flutter host provides the real one).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
    }
}
