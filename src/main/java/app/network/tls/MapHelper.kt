/*
 * Provides a static asMap that returns the given map itself, unchanged.
 */
package app.network.tls

internal abstract class MapHelper {
	companion object {
		@JvmStatic
		fun asMap(value: Map<*, *>): Map<*, *> = value
	}
}
