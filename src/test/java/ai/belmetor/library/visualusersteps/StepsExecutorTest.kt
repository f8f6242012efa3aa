/*
 * Drives the step executor with a direct executor, so each step is recorded on the calling thread.
 * It then checks how steps are grouped under resumed screens and how many are kept.
 */
package ai.belmetor.library.visualusersteps

import org.junit.Assert.assertEquals
import org.junit.Test

class StepsExecutorTest {

    @Test
    fun stepsAreGroupedPerResumedScreenAndOnlyTheLastHundredKept() {
        val steps = StepsExecutor { it.run() }
        steps.addVisualUserStep("ACTIVITY_RESUMED", "Home", null, null)
        steps.addVisualUserStep("TAP", "Home", "Button", null)
        steps.addVisualUserStep("ACTIVITY_RESUMED", "Cart", null, null)
        assertEquals(listOf("Home", "Home", "Cart"), steps.fetch().map { it.screenName })
        assertEquals("Cart", steps.currentParent?.screenName)

        steps.removeLastTapStep()
        // After 120 taps only 100 steps are kept, all of them under Cart. Removing the last tap
        // then leaves 99.
        repeat(120) { steps.addVisualUserStep("TAP", "Cart", "Button", null) }
        steps.removeLastTapStep()
        val kept = steps.fetch()
        assertEquals(99, kept.size)
        assertEquals(listOf("Cart"), kept.map { it.screenName }.distinct())
    }
}
