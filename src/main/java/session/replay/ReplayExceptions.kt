package session.replay

/** A snapshot found no visible root view to capture. */
class EmptySnapshotException : Exception("No views to snapshot")

/** An embedded (web or Flutter) event could not be read. */
open class InvalidEventException(message: String) : Exception(message)

/** An incremental event arrived before the full snapshot it applies to. */
class InvalidEventTypeException : InvalidEventException("Incremental event before full snapshot")

/** An event's data does not hold what its source needs. */
class InvalidEventDataException : InvalidEventException("Invalid event data")

/** An event of a type the recorder does not replay. */
class UnsupportedEventException(message: String) : InvalidEventException(message)
