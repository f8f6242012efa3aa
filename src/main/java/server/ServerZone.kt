package server

/**
 * The data region the recorder's servers are in.
 */
enum class ServerZone {
    US,
    EU,
}
