/*
 * A single-method callback receiving a changed value, which may be null; it can be written as a
 * lambda.
 */
package app.state

fun interface ValueListener {
  fun onValueChanged(value: Any?)
}
