package session.replay

/**
 * Carries a fixed message and no cause.
 */
class RootNodeNullException : Exception("Root node is null")
