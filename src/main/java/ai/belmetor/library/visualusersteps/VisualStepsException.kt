/*
 * Unchecked exception raised with a message for visual user-step failures.
 */
package ai.belmetor.library.visualusersteps

internal class VisualStepsException : RuntimeException {

    constructor(message: String) : super(message) {}
}
