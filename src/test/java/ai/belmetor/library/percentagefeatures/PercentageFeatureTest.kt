/*
 * Pins when a PercentageFeature counts as enabled, and checks that its JSON form round-trips both
 * values.
 */
package ai.belmetor.library.percentagefeatures

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PercentageFeatureTest {

    private fun feature(sdk: Double, be: Double) = PercentageFeature().apply { sdkValue = sdk; beValue = be }

    @Test
    fun aDeviceIsInTheRolloutWhenItsDrawFallsWithinTheShare() {
        // The four cases fix the rule: enabled only when sdkValue is below beValue. Equal values
        // such as 0.0 and 0.0 are off, and 0.7 against 0.5 is off.
        assertFalse(feature(0.0, 0.0).isEnabled())
        assertTrue(feature(0.0, 1.0).isEnabled())
        assertTrue(feature(0.3, 0.5).isEnabled())
        assertFalse(feature(0.7, 0.5).isEnabled())

        // A round trip through toJson and fromJson must restore both fields exactly.
        val restored = PercentageFeature().apply { fromJson(feature(0.7, 0.5).toJson()) }
        assertEquals(0.7, restored.sdkValue, 0.0)
        assertEquals(0.5, restored.beValue, 0.0)
    }
}
