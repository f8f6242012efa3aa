/*
 * Feeds a hand-written trace in the Android thread-dump format to the SDK's DataBlockStorage
 * parser and checks both results. The first is a JSON error object built from the main thread's
 * frames together with the given title and message. The second is a JSON array with one entry per
 * dumped thread.
 */
package com.mellador.belmetor

import ai.belmetor.bganr.DataBlockStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AnrTraceTest {

    /**
     * The dump holds two threads: "main", with two frames and a lock line, and the daemon "Signal
     * Catcher", with only a native frame, so both kinds of stack are parsed.
     */
    private val trace = """
        ----- pid 4242 at 2026-12-15 21:00:00.000 -----
        Cmd line: com.mellador

        "main" prio=5 tid=1 Sleeping
          | group="main" sCount=1 ucsCount=0 flags=1 obj=0x72e0 self=0xb400
          | sysTid=4242 nice=-10 cgrp=top-app sched=0/0 handle=0x7f
          at java.lang.Thread.sleep(Native method)
          - sleeping on <0x0a1b2c3d> (a java.lang.Object)
          at com.mellador.Slow.work(Slow.kt:12)

        "Signal Catcher" daemon prio=10 tid=6 Runnable
          | group="system" sCount=0 ucsCount=0 flags=0 obj=0x12c0 self=0xb401
          native: #00 pc 000123  /apex/com.android.art/lib64/libart.so

        ----- end 4242 -----
    """.trimIndent()

    @Test
    fun anAnrTraceBecomesTheErrorOfTheMainThreadAndTheDumpedThreads() {
        // parse returns a pair of the error object and the threads array; the title becomes both
        // the exception text and the source of the name before the colon.
        val (stackTrace, threads) = DataBlockStorage().parse(trace.byteInputStream(), "ANRError: title", "in the background")
        val error = stackTrace.getJSONObject("error")
        assertEquals("ANRError", error.getString("name"))
        assertEquals("ANRError: title", error.getString("exception"))
        assertEquals("in the background", error.getString("message"))
        // location is the main thread's first frame; stackTrace starts with the title and puts
        // each frame or lock line on its own tab-indented line.
        assertEquals("java.lang.Thread.sleep(Native method)", error.getString("location"))
        assertEquals(
            "ANRError: title\n\tat java.lang.Thread.sleep(Native method)\n" +
                "\t- sleeping on <0x0a1b2c3d> (a java.lang.Object)\n\tat com.mellador.Slow.work(Slow.kt:12)",
            error.getString("stackTrace"),
        )

        assertEquals(2, threads.length())
        val main = threads.getJSONObject(0)
        assertEquals("main", main.getString("threadName"))
        assertEquals("Sleeping", main.getString("threadState"))
        assertTrue(main.getBoolean("isMain"))
        val catcher = threads.getJSONObject(1)
        assertEquals("Signal Catcher", catcher.getString("threadName"))
        // Priority 10 comes from prio=10 and the group from group="system" in the thread's header
        // lines.
        assertEquals(10, catcher.getInt("threadPriority"))
        assertEquals("system", catcher.getString("threadGroup"))
        assertFalse(catcher.getBoolean("isMain"))
        assertTrue(catcher.getString("stackTrace").contains("libart.so"))
    }
}
