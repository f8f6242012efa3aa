package ai.belmetor.library.core.plugin

import ai.belmetor.library.core.CorePlugin
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.model.common.Session
import android.content.Context
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PluginLifecycleTest {

    private class RecordingPlugin : Plugin() {
        val calls = LinkedBlockingQueue<String>()
        override fun start(context: Context) { calls.add("start") }
        override fun stop() { calls.add("stop") }
        override fun wake() { calls.add("wake") }
        override fun sleep() { calls.add("sleep") }
        override val lastActivityTime: Long get() = 0L
        override val isFeatureEnabled: Boolean get() = true
    }

    @Test
    fun theStartRegistersTheCorePluginAndSessionsWakeAndSleepThePlugins() {
        RuntimeEnvironment.getApplication() as MainApplication
        assertNotNull(InstabugCore.getXPlugin(CorePlugin::class.java))
        assertTrue(PluginRegistry.getPlugins().first() is CorePlugin)

        val plugin = RecordingPlugin()
        PluginRegistry.registerPlugin(plugin)
        // Registering the same plugin twice keeps one entry.
        PluginRegistry.registerPlugin(plugin)
        assertEquals(1, PluginRegistry.getPlugins().count { it === plugin })
        assertEquals(plugin, InstabugCore.getXPlugin(RecordingPlugin::class.java))

        IBGCoreEventPublisher.post(IBGSdkCoreEvent.V3Session.V3SessionFinished)
        assertEquals("sleep", plugin.calls.poll(5, TimeUnit.SECONDS))
        val session = object : Session {
            override fun getId() = "s1"
        }
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.V3Session.V3SessionStarted(session))
        assertEquals("wake", plugin.calls.poll(5, TimeUnit.SECONDS))
    }
}
