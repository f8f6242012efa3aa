package ai.belmetor.library.logging.disklogs

import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.resolver.ConfigResolver
import ai.belmetor.library.model.Configuration
import ai.belmetor.library.model.LoggingConfig
import ai.belmetor.library.util.BelmetorSDKLogger
import com.mellador.MainApplication
import android.os.SystemClock
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiskLogsTest {

    // The app's start set the logging config: each test leaves it as it found it.
    private var startConfig: LoggingConfig? = null

    @Before
    fun keepConfig() {
        RuntimeEnvironment.getApplication()
        startConfig = ConfigResolver.getInstance().loggingConfig
    }

    @After
    fun resetConfig() {
        ConfigResolver.getInstance().loggingConfig = startConfig
        ConfigResolver.getInstance().configuration = null
    }

    @Test
    fun theSdksLogLinesGoToTheDiskLogsFromTheAppsStart() {
        RuntimeEnvironment.getApplication() as MainApplication
        // The SDK keeps the first test's application, whose files Robolectric removed.
        val logsDir = File(Belmetor.getApplicationContext()!!.filesDir, "instabug/logs").apply { mkdirs() }
        val tag = "DISK-${System.nanoTime()}"
        // The lines are written ten at a time.
        repeat(10) { BelmetorSDKLogger.w(tag, "line $it") }
        val end = System.currentTimeMillis() + 5_000
        val written = { logsDir.listFiles().orEmpty().any { it.readText().contains(tag) } }
        while (!written() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(written())
    }

    @Test
    fun logsAreWrittenRotatedAndTrimmedThenClearedByRetention() {
        RuntimeEnvironment.getApplication()
        val context = Belmetor.getApplicationContext()!!
        // The SDK's own lines go to the same directory: they are held back for this test, and the
        // directory starts empty.
        val sdkLogs = BelmetorSDKLogger::class.java.getDeclaredField("diskLogsManager").apply { isAccessible = true }
        val sdkLogsManager = sdkLogs.get(null)
        sdkLogs.set(null, null)
        try {
            Thread.sleep(200)
            File(context.filesDir, "instabug/logs").listFiles()?.forEach { it.delete() }
            writeRotateAndTrim(context)
        } finally {
            sdkLogs.set(null, sdkLogsManager)
        }
    }

    private fun writeRotateAndTrim(context: android.content.Context) {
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
