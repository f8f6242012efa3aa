/*
 * Checks that the SDK's full-screen flag follows the app's current activity: it reads false after
 * a plain setup and true once FLAG_FULLSCREEN is added to that activity's window.
 */
package ai.belmetor.library.core

import android.view.WindowManager
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstabugCoreTest {

    @Test
    fun theSdksScreensGoFullScreenOnlyWhileTheAppsActivityIs() {
        RuntimeEnvironment.getApplication() as MainApplication
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(InstabugCore.isFullScreen())
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        assertTrue(InstabugCore.isFullScreen())
    }
}
