package session.replay

/**
 * rrweb's event types with their wire codes.
 */
enum class RRWebEventType(val value: Int) {
    DomContentLoaded(0),
    Load(1),
    FullSnapshot(2),
    IncrementalSnapshot(3),
    Meta(4),
    Custom(5),
    Plugin(6),
}
