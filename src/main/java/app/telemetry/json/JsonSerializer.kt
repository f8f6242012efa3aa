/*
 * Serializes models as JsonObject via toString, giving compact JSON; other model types fail the
 * cast.
 */
package app.telemetry.json

import com.google.gson.JsonObject
import serialization.Serializer

internal class JsonSerializer : Serializer<Any> {
    fun toJsonString(model: JsonObject): String = model.toString()

    override fun serialize(model: Any): String = toJsonString(model as JsonObject)
}
