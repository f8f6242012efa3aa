package session.replay

/**
 * What a message on the upload pipeline's command channel asks for.
 */
internal enum class SdkEvent {
    WRITE,
    FLUSH,
    DISCARD,
}
