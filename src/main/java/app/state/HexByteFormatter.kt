/*
 * Formats a byte as two lowercase hex digits, e.g. -1 as ff.
 */
package app.state

internal object HexByteFormatter: (Byte) -> CharSequence {
	override fun invoke(value: Byte): CharSequence = "${"%02x".format(value)}"
}
