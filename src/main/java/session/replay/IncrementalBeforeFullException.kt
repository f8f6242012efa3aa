package session.replay

/**
 * Exception with a fixed message: an incremental snapshot arrived before a full snapshot.
 */
class IncrementalBeforeFullException :
    Exception("Incremental snapshot received before full snapshot")
