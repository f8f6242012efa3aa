package ai.belmetor.library.sessionreplay

import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionReplayRulesTest {
    private fun root() = File(RuntimeEnvironment.getApplication().cacheDir, "sr-rules").apply { deleteRecursively() }

    @Test
    fun finalizingGzipsTheLogsAndZipsTheScreenshotsOfEachSession() {
        val root = root()
        val full = SessionReplayDirectory("s1", root)
        full.getFilesDirectory().mkdirs()
        full.logsFile.writeText("{\"log_type\":\"USER_STEP\"}\n")
        File(full.getFilesDirectory(), "screenshots").mkdirs()
        File(File(full.getFilesDirectory(), "screenshots"), "100_1.jpeg").writeBytes(byteArrayOf(1, 2, 3))
        val empty = SessionReplayDirectory("s2", root)
        empty.getFilesDirectory().mkdirs()

        assertEquals(listOf("s1", "s2"), SessionFileProcessor().invoke(listOf(full, empty)))

        assertFalse(full.logsFile.exists())
        assertEquals("{\"log_type\":\"USER_STEP\"}\n", GZIPInputStream(full.logsCheckpointFile.inputStream()).reader().readText())
        assertFalse(File(full.getFilesDirectory(), "screenshots").exists())
        ZipFile(full.screenshotsCheckpointFile).use { zip ->
            assertEquals(listOf("100_1.jpeg"), zip.entries().toList().map { it.name })
        }
        // A session with nothing recorded gets no checkpoint files, so the sync job drops it.
        assertFalse(empty.logsCheckpointFile.exists() || empty.screenshotsCheckpointFile.exists())
    }
}
