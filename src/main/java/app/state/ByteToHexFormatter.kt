/*
 * Formats a byte as two lowercase hex digits: 10 gives "0a", and -1 gives "ff".
 */
package app.state

object ByteToHexFormatter : (Byte) -> String {
  override fun invoke(byte: Byte): String {
    return String.format("%02x", byte)
  }
}
