package ai.belmetor.chat

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.internal.storage.cache.CacheManager
import com.mellador.MainApplication
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class ChatSyncTest {
    @Test
    fun offlineChatsAndMessagesFromTheLastRunAreSentWhenTheNetworkComesBack() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val offlineChat = JSONObject().put("id", "local-1").put("offline", true)
            .put("messages", JSONArray().put(JSONObject().put("body", "Hi").put("offline", true)))
        val knownChat = JSONObject().put("id", "chat-9").put("offline", false)
            .put("messages", JSONArray().put(JSONObject().put("body", "Still there?").put("offline", true)))
        val file = File(app.cacheDir, "chats.cache")
        file.writeText(JSONArray().put(offlineChat.toString()).put(knownChat.toString()).toString())

        BelmetorBackend.start(38080).use { backend ->
            IBGCoreEventPublisher.post(IBGSdkCoreEvent.Session.SessionStarted)
            val end = System.currentTimeMillis() + 5_000
            while (CacheManager.getInstance().getCache("chats_disk_cache") == null && System.currentTimeMillis() < end) Thread.sleep(20)
            IBGCoreEventPublisher.post(IBGSdkCoreEvent.NetworkActivated)

            assertEquals("[\"Hi\"]", JSONObject(backend.await("/chats", 1, 5_000).single().body).getJSONArray("messages").toString())
            assertEquals("Still there?", JSONObject(backend.await("/chats/chat-9/messages", 1, 5_000).single().body).getString("body"))
            val saved = System.currentTimeMillis() + 5_000
            while (!file.readText().contains("chat-1") && System.currentTimeMillis() < saved) Thread.sleep(20)
            val chats = JSONArray(file.readText())
            val sent = JSONObject(chats.getString(0))
            assertEquals("chat-1", sent.getString("id"))
            assertEquals(false, sent.getBoolean("offline"))
            assertEquals(false, JSONObject(chats.getString(1)).getJSONArray("messages").getJSONObject(0).getBoolean("offline"))
        }
    }
}
