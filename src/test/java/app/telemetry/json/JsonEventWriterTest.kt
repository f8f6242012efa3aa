/*
 * Checks that JsonEventWriter passes a JSON event's serialized text to a RequestWriter, and that
 * an event whose serialization throws is logged and not written. Both fakes record what reaches
 * them: the request writer decodes each payload's bytes as UTF-8 into written, and the logger
 * keeps each message in logged, so each test reads back only those two lists.
 */
package app.telemetry.json

import com.google.gson.JsonObject
import logging.InternalLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serialization.Serializer
import storage.BinaryPayload
import storage.EventType
import storage.RequestWriter

@RunWith(RobolectricTestRunner::class)
class JsonEventWriterTest {
    private val written = mutableListOf<String>()
    private val logged = mutableListOf<String>()
    private val requests = object : RequestWriter {
        // Returns the result of adding to a mutable list, which is true, so this fake reports
        // success for every payload it gets.
        override fun write(payload: BinaryPayload, metadata: ByteArray?, eventType: EventType): Boolean =
            written.add(String(payload.data, Charsets.UTF_8))
    }
    private val logger = object : InternalLogger {
        override fun log(message: String, throwable: Throwable?) {
            logged.add(message)
        }
    }

    @Test
    fun aJsonEventIsWrittenAsItsJsonText() {
        val event = JsonObject().apply { addProperty("type", "view"); addProperty("count", 2) }
        assertTrue(JsonEventWriter(JsonSerializer(), logger).write(requests, event, EventType.DEFAULT))
        // The expected text keeps the properties in the order they were added, with the integer
        // count written as 2 and not 2.0.
        assertEquals(listOf("""{"type":"view","count":2}"""), written)
    }

    @Test
    fun anEventThatFailsToSerializeIsLoggedAndNotWritten() {
        val failing = object : Serializer<Any> {
            // Throws on any model, so serialization can never succeed here.
            override fun serialize(model: Any): String = throw IllegalStateException("broken")
        }
        // The write must report false, leave written empty and leave exactly one log message.
        assertFalse(JsonEventWriter(failing, logger).write(requests, JsonObject(), EventType.CRASH))
        assertTrue(written.isEmpty())
        assertEquals(1, logged.size)
    }
}
