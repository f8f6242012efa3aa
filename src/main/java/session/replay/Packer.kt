package session.replay

import com.google.gson.Gson

/**
 * Turns an event into the text stored for it.
 */
internal class Packer {
    private val gson = Gson()

    fun pack(event: RRWebEvent): String = gson.toJson(event)
}
