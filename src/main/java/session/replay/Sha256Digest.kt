/*
 * Supplies a new SHA-256 MessageDigest on each call, so callers never share digest state.
 */
package session.replay

import java.security.MessageDigest

internal object Sha256Digest : () -> MessageDigest {
    override fun invoke(): MessageDigest = MessageDigest.getInstance("SHA-256")
}
