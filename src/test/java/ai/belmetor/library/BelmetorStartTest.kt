/*
 * Checks what the host app's start leaves in the SDK: that it is built and enabled, its database,
 * feature settings, backend domains, file attachments, push token, and how identifying and logging
 * out a user carries into later sessions. Each test casts the Robolectric application to
 * MainApplication, which fails unless the host's application class is in use. The SDK's settings
 * outlive each test's application, so tests that change them put them back. Asynchronous results
 * are polled through await, and nextSession brings the app back to the foreground to get a fresh
 * session.
 */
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
import ai.belmetor.bug.settings.BugReportSettings
import ai.belmetor.chat.settings.ChatSettings
import ai.belmetor.chat.synchronization.ChatSyncManager
import ai.belmetor.library.model.v3Session.IBGSession
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.sessionV3.manager.SessionLifecycleManager
import android.content.ComponentCallbacks2
import com.mellador.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import standin.BelmetorBackend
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
        // The last SDK state stored for the application also reads enabled.
        assertTrue(InstabugCore.isLastSDKStateEnabled(RuntimeEnvironment.getApplication()))
        // The start opened the SDK's database with its schema.
        val cursor = IBGDbManager.getInstance().query("user_attributes", null, null, null, null, null, null)
        assertNotNull(cursor)
        // Closing the cursor releases the database handle the query opened.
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
        // Disabling one feature leaves another reading enabled.
        assertTrue(InstabugCore.isFeatureEnabled("USER_EVENTS"))
    }

    @Test
    fun theBackendDomainsComeFromTheConfigOnTheLocalHost() {
        RuntimeEnvironment.getApplication() as MainApplication
        // Both domains point to the same host and port the test backend listens on.
        assertEquals("127.0.0.1:38080", IBGDomainProvider.instabugDomain)
        assertEquals("127.0.0.1:38080", IBGDomainProvider.APMDomain)
    }

    @Test
    fun theHostsFileAttachmentsKeepTheLastThreeThatFit() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val uris = (1..4).map { i ->
            android.net.Uri.fromFile(java.io.File(app.cacheDir, "attachment$i.txt").apply { writeText("file $i") })
        }
        // The file is 5 × 1024 × 1024 + 1 = 5,242,881 bytes.
        val tooLarge = java.io.File(app.cacheDir, "large.bin").apply { writeBytes(ByteArray(5 * 1024 * 1024 + 1)) }
        uris.forEachIndexed { i, uri -> Belmetor.addFileAttachment(uri, "attachment$i.txt") }
        Belmetor.addFileAttachment(android.net.Uri.fromFile(tooLarge), "large.bin")
        // Of four small files only the last three remain, in the order they were added, and the
        // oversized one is refused. For example, adding files 1 to 4 leaves 2, 3 and 4.
        assertEquals(uris.drop(1), InstabugCore.getExtraAttachmentFiles().keys.toList())
        // Clears the attachments so later tests start with none.
        ai.belmetor.library.settings.SdkSettings.getInstance().clearAttachments()
    }

    @Test
    fun aNewPushTokenIsSentOnce() {
        RuntimeEnvironment.getApplication() as MainApplication
        BelmetorBackend.start(38080).use { backend ->
            Belmetor.setPushNotificationToken("push-token-1")
            // The same token a second time sends nothing more.
            Belmetor.setPushNotificationToken("push-token-1")
            assertTrue(backend.await("/push_token", 1, 5_000).single().body.contains("push-token-1"))
            // The pause gives a duplicate send time to arrive before the count is checked.
            Thread.sleep(300)
            assertEquals(1, backend.received("/push_token").size)
        }
    }

    /**
     * Ends with one last check, so a condition that turns true right at the deadline still passes.
     */
    private fun await(what: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (!what() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return what()
    }

    /** A session started by bringing the app to the foreground anew. */
    private fun nextSession(): IBGSession {
        // Trimming memory with UI_HIDDEN and then resuming a new activity makes the lifecycle
        // manager see the app come back, which starts a new session.
        SessionLifecycleManager.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The activity is paused and stopped after the session is read, so the next call again
        // starts from the background.
        return SessionV3Manager.currentSession!!.also { activity.pause().stop() }
    }

    @Test
    fun anIdentifiedUserReachesTheChatsTheBugsAndTheNextSessionUntilLoggedOut() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The anonymous uuid is taken before identification so the migration body can be checked
        // for it.
        val anonymous = nextSession().userData.uuid
        BelmetorBackend.start(38080).use { backend ->
            Belmetor.identifyUser("Ada", "ada@example.com", "user-42")
            // Identifying sends one PUT to /migrate_uuid that carries both the old and the new id.
            val migration = backend.await("/migrate_uuid", 1, 5_000).single()
            assertEquals("PUT", migration.method)
            assertTrue(migration.body, migration.body.contains(anonymous) && migration.body.contains("user-42"))
        }
        // Identifying also starts a chat sync.
        assertTrue(await { ChatSyncManager.getInstance().isSyncing })
        with(nextSession().userData) {
            assertEquals("Ada", userName)
            assertEquals("ada@example.com", userEmail)
            assertEquals("user-42", uuid)
        }

        // Both times are set to 5 so that reading 0 afterwards can only come from the logout.
        ChatSettings.setLastSyncTime(5)
        BugReportSettings.getInstance().setLastResetTime(5)
        Belmetor.logoutUser()
        assertTrue(await { ChatSettings.getLastSyncTime() == 0L && BugReportSettings.getInstance().lastResetTime == 0L })
        // After logout the next session has no email and a uuid other than the identified one.
        with(nextSession().userData) {
            assertEquals(null, userEmail)
            assertTrue(uuid != "user-42")
        }
    }
}
