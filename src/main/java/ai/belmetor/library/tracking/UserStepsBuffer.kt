/*
 * Holds the most recent user steps in a synchronized list capped at a limit, dropping the oldest
 * step when the list is full. Logs arrive through invoke, which ignores anything that is not a
 * UserStep, and getSteps hands out a copy. Failures while reading, trimming or adding are reported
 * and logged rather than thrown.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.model.UserStep
import ai.belmetor.library.logscollection.LogsReceiver
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import java.util.ArrayList
import java.util.Collections

internal class UserStepsBuffer(
    steps: MutableList<UserStep>? = null,
    private val limitApplier: LimitConstraintApplier? = null,
) : LogsReceiver, ItemConsumer<UserStep> {
    /**
     * A supplied list is wrapped, not copied; without one, a new list sized to the limit is used.
     */
    private val steps = steps?.let { Collections.synchronizedList(it) }
        ?: Collections.synchronizedList(ArrayList(getLimit()))

    override fun getSteps(): List<UserStep> {
        return runCatching { steps.toList() }
            .onFailure {
                val errorMsg = constructErrorMessage("Error while getting user steps: ", it)
                InstabugCore.reportError(it, errorMsg)
                BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
            }
            .getOrDefault(emptyList())
    }

    override fun invoke(log: Any?) {
        if (log !is UserStep) return
        val stepsList = steps
        // Trimming and adding share one lock, so two concurrent adds cannot both pass the size
        // check and exceed the limit.
        synchronized(stepsList) {
            removeOldestStep(stepsList)
            addStepToList(stepsList, log)
        }
    }

    private fun removeOldestStep(stepsList: MutableList<UserStep>) =
        runCatching {
            // With the limit at 100 and 100 steps held, the first step is removed and the new one
            // added, keeping the size at 100.
            if (stepsList.size >= getLimit()) {
                steps.removeAt(0)
            }
        }.onFailure {
            val errorMsg = constructErrorMessage("Error while removing step from user steps", it)
            InstabugCore.reportError(it, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
        }

    private fun addStepToList(stepsList: MutableList<UserStep>, step: UserStep) =
        runCatching {
            stepsList.add(step)
        }.onFailure {
            val errorMsg = constructErrorMessage("Error while adding step to user steps", it)
            InstabugCore.reportError(it, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, it)
        }

    /**
     * The applier may adjust the default of 100; with no applier, the limit is 100.
     */
    private fun getLimit(): Int = limitApplier?.applyConstraints(100)
        ?: 100
}
