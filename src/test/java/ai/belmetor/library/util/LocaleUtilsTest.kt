/*
 * Checks that a locale set on the SDK settings resolves to its language-region tag, and that
 * right-to-left detection tells Arabic apart from English.
 */
package ai.belmetor.library.util

import ai.belmetor.library.settings.SdkSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleUtilsTest {

    @Test
    fun theSdkLocaleResolvesToASupportedTagAndItsDirection() {
        val context = RuntimeEnvironment.getApplication()
        // The settings object is a process-wide singleton, so the finally block sets the locale
        // back to null for later tests in this JVM.
        SdkSettings.getInstance().setLocale(Locale("pt", "BR"))
        try {
            assertEquals("pt-BR", LocaleUtils.getCurrentLocaleResolved(context))
        } finally {
            SdkSettings.getInstance().setLocale(null)
        }
        assertTrue(LocaleUtils.isRTL(Locale("ar")))
        assertFalse(LocaleUtils.isRTL(Locale.ENGLISH))
    }
}
