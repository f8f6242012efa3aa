/*
 * Fixed log message announcing that an incremental snapshot is being processed.
 */
package session.replay

internal object ProcessingIncrementalLog :
    () -> String {
        override fun invoke(): String = "Processing an incremental snapshot."
    }
