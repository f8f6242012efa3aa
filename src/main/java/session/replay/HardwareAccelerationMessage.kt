/*
 * Lazily builds a log message naming the given clear option's compositionKey.
 */
package session.replay

internal class HardwareAccelerationMessage(
    val clearOption: AnimateableState<*>
) : () -> String {
    override fun invoke(): String = "Using hardware acceleration for rendering: ${clearOption.compositionKey}"
}
