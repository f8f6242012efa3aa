/*
 * Checks whether a whole byte array is printable text, as judged by the given code-point
 * evaluator.
 */
package ai.belmetor.library.networkinterception.delegate.validate

import ai.belmetor.library.networkinterception.delegate.Utf8CodePointEvaluator
import ai.belmetor.library.networkinterception.util.TextBodyChecker
import ai.belmetor.library.sanitize.Validator

internal class Utf8BodyValidator(
    private val evaluator: Utf8CodePointEvaluator
) : Validator<ByteArray> {
    override fun isValid(item: ByteArray): Boolean {
        // Resetting first keeps state left by an earlier array from affecting this check.
        evaluator.reset()
        return TextBodyChecker.isPrintableRange(evaluator, item)
    }
}
