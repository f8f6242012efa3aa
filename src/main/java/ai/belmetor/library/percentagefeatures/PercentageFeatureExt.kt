/*
 * Draws a new random sdkValue whenever either stored value is zero, then always overwrites beValue
 * with the given or current value.
 */
package ai.belmetor.library.percentagefeatures

import ai.belmetor.library.util.MathUtils

internal fun PercentageFeature.isResolved() = sdkValue != .0 && beValue != .0

internal fun PercentageFeature.resolvePercentages(beValue: Double = this.beValue) {
    if (!isResolved()) {
        resolveSdkPercentage()
    }
    this.beValue = beValue
}

private fun PercentageFeature.resolveSdkPercentage() {
    sdkValue = MathUtils.generateRandomNumber(1.0)
}
