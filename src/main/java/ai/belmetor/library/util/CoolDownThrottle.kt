package ai.belmetor.library.util

/**
 * A utility class for throttling actions to ensure they are not invoked more frequently than a specified cooldown period.
 *
 * @param coolDownPeriodMillis The cooldown period in milliseconds. No actions can be performed within this period
 * of the last one.
 */
internal class CoolDownThrottle(
    private val coolDownPeriodMillis: Long,
) {
    /**
     * Starting at 0 lets the first call pass, because the current epoch time minus 0 exceeds any
     * practical period.
     */
    private var lastInvocationTimeStampMillis: Long = 0

    /**
     * Invokes a provided block of code if the cooldown period has elapsed since the last invocation.
     * If the cooldown period has not passed, or the invocation yields null, the `onCoolDown` lambda is called.
     *
     * @param invocation The block of code to invoke.
     * @param onCoolDown A lambda function to be called if the cooldown period has not yet passed.
     *                    By default, it is a lambda which does nothing.
     * @return The result of the `invocation` block if the cooldown period has reset, or null if the cooldown
     *         period has not passed.
     */
    fun <T> invoke(
        invocation: () -> T?,
        onCoolDown: () -> Unit = {},
    ): T? {
        // Passing the check already records the new timestamp. A null result from the invocation
        // still starts a fresh cooldown and also triggers onCoolDown.
        if (validateCoolDownPeriodHasPassed()) {
            invocation()?.let { return it }
        }
        onCoolDown()
        return null
    }

    /**
     * The comparison is strict. With a period of 1000 and a last call at 5000, a call at 6000 is
     * rejected and one at 6001 passes.
     */
    private fun isTimeStampValid(timeStamp: Long): Boolean = (timeStamp - lastInvocationTimeStampMillis) > coolDownPeriodMillis

    /**
     * Updates the last TimeStamp of invocation if the current time is out of the cooldown period
     */
    fun validateCoolDownPeriodHasPassed(): Boolean = TimeUtils.currentTimeMillis().takeIf { isTimeStampValid(it) }?.also { lastInvocationTimeStampMillis = it } != null
}
