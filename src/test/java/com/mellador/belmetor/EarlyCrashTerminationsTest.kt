package com.mellador.belmetor

import ai.belmetor.early_crash.caching.EarlyCrashDirectory
import ai.belmetor.early_crash.caching.EarlyCrashFileCache
import ai.belmetor.early_crash.network.CrashUploader
import ai.belmetor.early_crash.threading.EarlyCrashExecutors
import ai.belmetor.library.Belmetor
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.terminations.TerminationCaptor
import ai.belmetor.terminations.cache.FileSnapshotCache
import ai.belmetor.terminations.di.TerminationsModule
import com.mellador.MainApplication
import java.io.File
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class EarlyCrashTerminationsTest {

    @Test
    fun earlyCrashesAreTrimmedToTheNewestThenSentAndDroppedFromTheCache() {
        RuntimeEnvironment.getApplication() as MainApplication
        val context = Belmetor.getApplicationContext()!!
        // The directory factory resolves to filesDir, so crashes land in filesDir/early_crashes as
        // <id>.txt, which the next lines rely on.
        val cache = EarlyCrashFileCache(EarlyCrashDirectory.EarlyCrashDirectoryFactory({ context }) { it.filesDir })
        val exec = EarlyCrashExecutors.cacheExecutor()
        cache.save(1L, JSONObject().put("title", "old"))
        // Backdating 1.txt makes it the oldest by modification time, so trimming to one file keeps
        // "2".
        File(File(context.filesDir, "early_crashes"), "1.txt").setLastModified(1_000)
        cache.save(2L, JSONObject().put("title", "new"))
        cache.trimTo(1, exec)
        assertEquals(listOf("2"), cache.getCrashFiles(exec))

        // The test waits for the future that upload returns and runs the task it yields on this
        // thread; the backend should then hold one POST to /crashes with the cached id and title.
        BelmetorBackend.start(38080).use { backend ->
            CrashUploader(NetworkManager(), cache)
                .upload("2", cache.readCrash("2", exec)!!, Executors.newSingleThreadExecutor(), exec)
                .get().run()
            val sent = backend.await("/crashes", 1, 5_000).single()
            assertEquals("POST", sent.method)
            val body = JSONObject(sent.body)
            assertEquals("2" to "new", body.getString("id") to body.getString("title"))
        }
        // After a successful upload, the sent crash's file is gone from the cache.
        assertEquals(emptyList<String>(), cache.getCrashFiles(exec))
    }

    @Test
    fun aTerminationSnapshotCarriesTheLastTenForegroundStatesAndItsSessionOver() {
        RuntimeEnvironment.getApplication() as MainApplication
        val context = Belmetor.getApplicationContext()!!
        val dir = File(context.filesDir, "trm-test")
        // No session has started in this process yet: the earlier snapshot's session carries over.
        TerminationsModule.sessionCompositeId = null
        // The earlier snapshot holds ten false foreground entries and a composite session id.
        val earlier = JSONObject()
            .put("FOREGROUND_TIMELINE", JSONArray(List(10) { false }))
            .put("SESSION_COMPOSITE_ID", "1700-42")
        FileSnapshotCache.getCurrentSnapshotFile(dir).apply { parentFile!!.mkdirs() }.writeText(earlier.toString())

        val captor = TerminationCaptor.CaptorFactory.createCaptor({ context }, { dir }, Executors.newSingleThreadScheduledExecutor())
        (captor as TerminationCaptor).capture()

        // After capture the timeline is still ten entries long and begins with one of the earlier
        // false entries, while the session id from the earlier snapshot is kept.
        val saved = JSONObject(FileSnapshotCache.getCurrentSnapshotFile(dir).readText())
        val timeline = saved.getJSONArray("FOREGROUND_TIMELINE")
        assertEquals(10, timeline.length())
        assertFalse(timeline.getBoolean(0))
        assertEquals("1700-42", saved.getString("SESSION_COMPOSITE_ID"))
        // No old snapshot file is left next to the current one.
        assertFalse(FileSnapshotCache.getOldSnapshotFile(dir)!!.exists())
    }
}
