/*
 * Encodes JsonObject events to bytes with PayloadEncoder and hands them to a RequestWriter as a
 * BinaryPayload with null as the second argument. write casts its element to JsonObject, so any
 * other type throws ClassCastException.
 */
package app.telemetry.json

import com.google.gson.JsonObject
import logging.InternalLogger
import serialization.PayloadEncoder
import serialization.Serializer
import storage.BinaryPayload
import storage.EventType
import storage.EventWriter
import storage.RequestWriter

/**
 * Writer that accepts JsonObject elements, serializes them to bytes
 * and writes them through the given [RequestWriter].
 */
internal class JsonEventWriter(
    private val serializer: Serializer<Any>,
    private val internalLogger: InternalLogger
) : EventWriter<Any> {

    override fun write(writer: RequestWriter, element: Any, eventType: EventType): Boolean {
        return writeElement(writer, element as JsonObject, eventType)
    }

    internal fun writeElement(writer: RequestWriter, element: JsonObject, eventType: EventType): Boolean {
        // A null encoding result means nothing is written and false is returned.
        val bytes = PayloadEncoder.encode(serializer, element, internalLogger) ?: return false

        // Encoding runs outside the lock; only the write is serialized on this instance, so
        // concurrent writes through it never overlap.
        synchronized(this) {
            return writer.write(BinaryPayload(bytes), null, eventType)
        }
    }
}
