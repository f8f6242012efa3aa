package ai.belmetor.library

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.networkv2.utils.IBGDomainProvider
import ai.belmetor.library.settings.SettingsPreferences
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
        assertTrue(InstabugCore.isLastSDKStateEnabled(RuntimeEnvironment.getApplication()))
        // The start opened the SDK's database with its schema.
        val cursor = IBGDbManager.getInstance().query("user_attributes", null, null, null, null, null, null)
        assertNotNull(cursor)
        cursor.close()
    }

    @Test
    fun aFeatureDisabledInTheSettingsReadsDisabled() {
        RuntimeEnvironment.getApplication() as MainApplication
        assertEquals(Feature.State.ENABLED, InstabugCore.getFeatureState("USER_DATA"))
        SettingsPreferences.getInstance()!!.setFeatureDisabled("USER_DATA")
        try {
            assertEquals(Feature.State.DISABLED, InstabugCore.getFeatureState("USER_DATA"))
        } finally {
            // The SDK's settings outlive the test's application.
            SettingsPreferences.getInstance()!!.setFeatureEnabled("USER_DATA", true)
        }
        assertTrue(InstabugCore.isFeatureEnabled("USER_EVENTS"))
    }

    @Test
    fun theBackendDomainsComeFromTheConfigOnTheLocalHost() {
        RuntimeEnvironment.getApplication() as MainApplication
        assertEquals("127.0.0.1:38080", IBGDomainProvider.instabugDomain)
        assertEquals("127.0.0.1:38080", IBGDomainProvider.APMDomain)
    }

    @Test
    fun theHostsFileAttachmentsKeepTheLastThreeThatFit() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val uris = (1..4).map { i ->
            android.net.Uri.fromFile(java.io.File(app.cacheDir, "attachment$i.txt").apply { writeText("file $i") })
        }
        val tooLarge = java.io.File(app.cacheDir, "large.bin").apply { writeBytes(ByteArray(5 * 1024 * 1024 + 1)) }
        uris.forEachIndexed { i, uri -> Belmetor.addFileAttachment(uri, "attachment$i.txt") }
        Belmetor.addFileAttachment(android.net.Uri.fromFile(tooLarge), "large.bin")
        assertEquals(uris.drop(1), InstabugCore.getExtraAttachmentFiles().keys.toList())
        ai.belmetor.library.settings.SdkSettings.getInstance().clearAttachments()
    }
}
