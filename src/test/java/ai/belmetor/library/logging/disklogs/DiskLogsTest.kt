package ai.belmetor.library.logging.disklogs

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.resolver.ConfigResolver
import ai.belmetor.library.model.Configuration
import ai.belmetor.library.model.LoggingConfig
import android.os.SystemClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiskLogsTest {

    @After
    fun resetConfig() {
        ConfigResolver.getInstance().loggingConfig = null
        ConfigResolver.getInstance().configuration = null
    }

    @Test
    fun logsAreWrittenRotatedAndTrimmedThenClearedByRetention() {
        RuntimeEnvironment.getApplication()
        val context = Belmetor.getApplicationContext()!!
        ConfigResolver.getInstance().loggingConfig = LoggingConfig(1, false)
        // Log files are kept per day: the device clock is today. A flush of ten lines (~270 bytes)
        // fills a 250-byte file; all files together are trimmed at 700 bytes.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        ConfigResolver.getInstance().configuration = Configuration(700, 250)
        val operator = LogWriter({ it.run() }, LogDirectoryManager(context), context)
        val writer = BufferedLogWriter(operator)
        val logsDir = File(context.filesDir, "instabug/logs")
        val lines = { logsDir.listFiles().orEmpty().sumOf { it.readLines().count { l -> l.contains("msg") } } }

        for (i in 1..9) writer.writeLog("D", "msg $i", "TAG", 1_000L + i)
        assertEquals(0, lines())
        writer.writeLog("D", "msg 10", "TAG", 1_010L)
        assertEquals(10, lines())
        val first = logsDir.listFiles()!!.single()

        // Only the lines logged up to the given time are written.
        writer.writeLog("D", "msg early", "TAG", 2_000L)
        writer.writeLog("D", "msg late", "TAG", 9_000L)
        Thread.sleep(5)
        writer.writeLogsUntil(5_000L)
        assertEquals(11, lines())
        assertEquals(2, logsDir.listFiles()!!.size)

        repeat(4) {
            Thread.sleep(5)
            for (i in 1..10) writer.writeLog("D", "msg $i", "TAG", 10_000L)
        }
        val files = logsDir.listFiles()!!
        assertEquals(2, files.size)
        assertTrue(!first.exists() && files.sumOf { it.length() } < 700)

        operator.clear()
        assertEquals(0, logsDir.listFiles()!!.size)
    }
}
