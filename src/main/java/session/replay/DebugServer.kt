package session.replay

/**
 * A server that shows the recording live while debugging; the recorder ships without one.
 */
interface DebugServer

/** The debug server that does nothing. */
class NoOpDebugServer : DebugServer
