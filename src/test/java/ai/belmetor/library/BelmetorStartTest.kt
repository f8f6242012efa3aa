package ai.belmetor.library

import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BelmetorStartTest {

    @Test
    fun theAppsStartBuildsAndEnablesTheSdk() {
        RuntimeEnvironment.getApplication() as MainApplication
        assertTrue(Belmetor.isBuilt())
        assertTrue(Belmetor.isEnabled())
        // Robolectric makes an Application per test while the SDK, built once per process, keeps the first.
        assertTrue(Belmetor.getApplicationContext() is MainApplication)
        assertEquals(BelmetorState.ENABLED, BelmetorStateProvider.instance.state)
    }
}
