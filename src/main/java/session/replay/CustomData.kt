/*
 * Wraps a diagnostics snapshot for Gson serialization as an object with a constant "debug-info"
 * tag and the snapshot as its payload. Equality, hashing and toString all cover both fields.
 */
package session.replay

import com.amplitude.android.sessionreplay.Diagnostics
import com.google.gson.annotations.SerializedName

internal class CustomData(
    payload: Diagnostics.DiagnosticsSnapshot,
) {
    @SerializedName("tag")
    private val tag: String = "debug-info"

    @SerializedName("payload")
    private val payload: Any = payload

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomData) return false
        if (tag != other.tag) return false
        if (payload != other.payload) return false
        return true
    }

    /**
     * Hash multiplies the tag's hash by 31 and adds the payload's hash, so two objects that are
     * equal under equals share a hash.
     */
    override fun hashCode(): Int = payload.hashCode() + tag.hashCode() * 31

    override fun toString(): String = "RRCustomData(tag=$tag, payload=$payload)"
}
