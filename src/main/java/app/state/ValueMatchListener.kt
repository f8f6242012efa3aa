/*
 * Runs its block once, on the first value equal to the expected one, then detaches itself from its
 * owner.
 */
package app.state

class ValueMatchListener(
  private val expectedValue: Any?,
  private val block: () -> Unit,
  private val owner: ObservableValue<*>
) : ValueListener {
  override fun onValueChanged(value: Any?) {
    if (expectedValue == value) {
      block()
      owner.removeListener(this)
    }
  }
}
