/*
 * Exception type that carries only a message and has no cause attached.
 */
package session.replay

class ReplayException(
    message: String,
) : Exception(message)
