/*
 * String helpers: UTF-8 byte length, returning -1 on any failure (for example, "é" gives 2), and
 * masking that replaces every char with an asterisk at the same length.
 */
package session.replay

internal fun String.byteLength(): Long =
    try {
        this.toByteArray(Charsets.UTF_8).size
            .toLong()
    } catch (e: Throwable) {
        -1
    }

internal fun CharArray.maskChars(): CharArray =
    CharArray(this.size) { // Match length
        '*' // Asterisk character
    }
