/*
 * Unit tests for UserStepsBuffer, which is invoked as a function with each log. It keeps only
 * UserStep values and holds a limited number of the newest ones.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.model.UserStep
import ai.belmetor.library.util.LimitConstraintApplier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserStepsBufferTest {

    private fun step(n: Int) = UserStep().apply { setType("step$n") }

    @Test
    fun theBufferKeepsTheLastHundredStepsAndIgnoresOtherLogs() {
        val buffer = UserStepsBuffer()
        (1..101).forEach { buffer(step(it)) }
        buffer("not a step")

        val steps = buffer.getSteps()
        assertEquals(100, steps.size)
        assertEquals("step2", steps.first().type)
        assertEquals("step101", steps.last().type)
    }

    @Test
    fun aLimitApplierNarrowsTheBuffer() {
        // Dividing every limit by 50 turns the capacity of 100 into 2, so of three steps only the
        // last two remain.
        val buffer = UserStepsBuffer(limitApplier = object : LimitConstraintApplier {
            override fun applyConstraints(originalLimit: Long) = originalLimit / 50
            override fun applyConstraints(originalLimit: Int) = originalLimit / 50
        })
        (1..3).forEach { buffer(step(it)) }

        assertEquals(listOf("step2", "step3"), buffer.getSteps().map { it.type })
    }
}
