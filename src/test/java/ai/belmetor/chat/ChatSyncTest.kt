package ai.belmetor.chat

import ai.belmetor.chat.cache.ChatCacheStore
import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.storage.cache.CacheManager
import com.mellador.MainApplication
import com.mellador.leaveApp
import com.mellador.startAppSession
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
    fun offlineChatsAndMessagesFromTheLastRunAreSentWhenTheSessionEnds() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The SDK keeps the first application it was built with.
        val app = Belmetor.getApplicationContext()!!
        val offlineChat = JSONObject().put("id", "local-1").put("offline", true)
            .put("messages", JSONArray().put(JSONObject().put("body", "Hi").put("offline", true)))
        val knownChat = JSONObject().put("id", "chat-9").put("offline", false)
            .put("messages", JSONArray().put(JSONObject().put("body", "Still there?").put("offline", true)))
        val file = File(app.cacheDir, "chats.cache")
        file.writeText(JSONArray().put(offlineChat.toString()).put(knownChat.toString()).toString())

        BelmetorBackend.start(38080).use { backend ->
            // Earlier tests of this JVM may have loaded the chats of another application's cache.
            ChatCacheStore.reset()
            // The session that starts with the app's first activity loads the chats of the last run.
            startAppSession()
            val end = System.currentTimeMillis() + 5_000
            while (CacheManager.getInstance().getCache("chats_disk_cache")?.cacheFile != file && System.currentTimeMillis() < end) Thread.sleep(20)
            // Leaving the app ends the session, which sends what was kept offline.
            leaveApp()

            assertEquals("[\"Hi\"]", JSONObject(backend.await("/chats", 1, 5_000).single().body).getJSONArray("messages").toString())
            assertEquals("Still there?", JSONObject(backend.await("/chats/chat-9/messages", 1, 5_000).single().body).getString("body"))
            val saved = System.currentTimeMillis() + 5_000
            // Each answer is saved as it comes (the file is rewritten each time): wait for both in one reading.
            val bothSaved = { a: JSONArray -> a.getString(0).contains("chat-1") && !JSONObject(a.getString(1)).getJSONArray("messages").getJSONObject(0).getBoolean("offline") }
            var chats = runCatching { JSONArray(file.readText()) }.getOrNull()
            while (runCatching { !bothSaved(chats!!) }.getOrDefault(true) && System.currentTimeMillis() < saved) {
                Thread.sleep(20)
                chats = runCatching { JSONArray(file.readText()) }.getOrNull() ?: chats
            }
            chats!!
            val sent = JSONObject(chats.getString(0))
            assertEquals("chat-1", sent.getString("id"))
            assertEquals(false, sent.getBoolean("offline"))
            assertEquals(false, JSONObject(chats.getString(1)).getJSONArray("messages").getJSONObject(0).getBoolean("offline"))
        }
    }

    @Test
    fun chatsKeptFromTheLastRunStayOnDiskWhenOneCannotBeRead() {
        RuntimeEnvironment.getApplication() as MainApplication
        val app = Belmetor.getApplicationContext()!!
        val offlineChat = JSONObject().put("id", "local-2").put("offline", true)
            .put("messages", JSONArray().put(JSONObject().put("body", "Hello").put("offline", true)))
        // A chat kept without its id cannot be read back.
        val stored = JSONArray().put(offlineChat.toString()).put(JSONObject().put("offline", false).toString()).toString()
        val file = File(app.cacheDir, "chats.cache")
        file.writeText(stored)

        BelmetorBackend.start(38080).use { backend ->
            ChatCacheStore.reset()
            startAppSession()
            val end = System.currentTimeMillis() + 5_000
            while (CacheManager.getInstance().getCache("chats_disk_cache")?.cacheFile != file && System.currentTimeMillis() < end) Thread.sleep(20)
            leaveApp()

            // The session's end had time to send and save what it read.
            backend.await("/chats", 1, 2_000)
            val saved = System.currentTimeMillis() + 2_000
            while (file.readText() == stored && System.currentTimeMillis() < saved) Thread.sleep(20)
            assertEquals(stored, file.readText())
        }
    }
}
