/*
 * Checks that LimitConstraintsApplierImpl scales limits by the percentage kept for the device's
 * performance class, which the test sets through SdkSettings.setZoom.
 */
package ai.belmetor.library.performanceclassification

import ai.belmetor.library.settings.SdkSettings
import ai.belmetor.library.util.LimitConstraintsApplierImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrimmingLimitsTest {

    @Test
    fun limitsAreTrimmedByTheDeviceClassPercentage() {
        val applier = LimitConstraintsApplierImpl(DevicePerformanceClassHelper())
        // Before the setting changes, 200 comes back unchanged.
        assertEquals(200, applier.applyConstraints(200))
        // A low-end device keeping 50%: 200 gives 100 and 3 gives 1 (truncated).
        SdkSettings.getInstance().setZoom(0.5f)
        // The assertions sit in try so the setting is restored even when one fails.
        try {
            assertEquals(100, applier.applyConstraints(200))
            assertEquals(1L, applier.applyConstraints(3L))
        } finally {
            // Putting it back to 1 makes later tests in the same process see limits unscaled
            // again.
            SdkSettings.getInstance().setZoom(1f)
        }
    }
}
