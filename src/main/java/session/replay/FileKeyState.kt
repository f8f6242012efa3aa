/*
 * Mutable per-key state whose timestamp starts at zero and count at one.
 */
package session.replay

class FileKeyState(val key: String) {
    var timestamp: Long = 0
    var count: Int = 1
}
