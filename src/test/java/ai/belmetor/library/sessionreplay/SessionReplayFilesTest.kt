/*
 * Robolectric tests for two parts of session replay storage: packing a finished session directory
 * for upload, and the difference hash used to spot repeated frames. The first test builds a
 * session directory by hand under the app's files dir. It runs SessionFileProcessor over it and
 * reads the resulting gzip and zip back to check their content. The second draws striped 9x8
 * bitmaps and compares their hashes by Hamming distance.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.bitmap.hasher.DifferenceHasher
import ai.belmetor.library.sessionreplay.bitmap.hasher.hammingDistance
import android.graphics.Bitmap
import android.graphics.Color
import com.mellador.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class SessionReplayFilesTest {

    @Test
    fun finishedSessionIsPackedForUpload() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Deleting and recreating the folder first keeps files left by an earlier run out of the
        // packed output.
        val parent = File(app.filesDir, "sr-test").apply { deleteRecursively(); mkdirs() }
        val session = SessionReplayDirectory("s1", parent)
        // The logs file's parent folder may not exist yet, so it is created before one JSON log
        // line is written.
        session.logsFile.apply { parentFile!!.mkdirs(); writeText("{\"log_type\":\"USER_STEP\"}\n") }
        File(session.screenshotsDirectory.apply { mkdirs() }, "sr_1.webp").writeText("image")

        // The processor is invoked as a function on a list of sessions and returns the ids it
        // handled.
        val ids = SessionFileProcessor()(listOf(session))

        assertEquals(listOf("s1"), ids)
        // logs.txt is replaced by its gzip, the screenshots folder by its zip
        assertFalse(session.logsFile.exists())
        val logs = GZIPInputStream(session.logsCheckpointFile.inputStream()).bufferedReader().readText()
        assertEquals("{\"log_type\":\"USER_STEP\"}\n", logs)
        assertFalse(session.screenshotsDirectory.exists())
        ZipFile(session.screenshotsCheckpointFile).use { zip ->
            assertEquals(listOf("sr_1.webp"), zip.entries().toList().map { it.name })
        }
    }

    @Test
    fun duplicateFramesHashAlikeAndDifferentFramesDoNot() {
        // Columns alternate white and black, starting white when leftBright is true. A 9-wide,
        // 8-high frame gives 8 neighbouring pairs in each of 8 rows, which is 64 comparisons and
        // matches the 64 bits expected below.
        fun frame(leftBright: Boolean) = Bitmap.createBitmap(9, 8, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 9) for (y in 0 until 8) {
                // Worked case: with leftBright true, x=0 is bright and x=1 dark; with false it is
                // the reverse, so every neighbouring pair compares the other way.
                val bright = (x % 2 == 0) == leftBright
                setPixel(x, y, if (bright) Color.WHITE else Color.BLACK)
            }
        }
        val hasher = DifferenceHasher()
        // The !! makes the test fail here if computeHash returns null for a plain ARGB_8888
        // bitmap.
        val first = hasher.computeHash(frame(true))!!
        val same = hasher.computeHash(frame(true))!!
        val inverted = hasher.computeHash(frame(false))!!

        assertEquals(0, first.hammingDistance(same))
        // every left/right comparison flips, so all 64 bits differ
        assertEquals(64, first.hammingDistance(inverted))
        // hashes of another length cannot be compared
        assertTrue(first.hammingDistance(ByteArray(4)) < 0)
    }
}
