/*
 * Renders a number's low byte as two hex digits: 300 gives 2c.
 */
package app.events2

object HexByteFormatter : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = "%02x".format((it as Number).toByte())
}
