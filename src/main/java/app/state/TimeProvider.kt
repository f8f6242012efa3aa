/*
 * Gives wall-clock milliseconds through an open method that a subclass can override.
 */
package app.state

open class TimeProvider {
  open fun currentTimeMillis(): Long = Clock.nowMillis()
}
