package ai.belmetor.library.sessionreplay

/**
 * A session replay session's id (the V3 session uuid).
 */
typealias SessionId = String
