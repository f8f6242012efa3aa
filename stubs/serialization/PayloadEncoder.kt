// Stand-in for the telemetry library's payload encoding (not served as a jar): a model to UTF-8 bytes.
package serialization

import logging.InternalLogger

object PayloadEncoder {
    /** The serialized model as UTF-8 bytes; null, logged, when serializing fails or gives nothing. */
    fun <T : Any> encode(serializer: Serializer<T>, model: T, internalLogger: InternalLogger): ByteArray? =
        try {
            serializer.serialize(model)?.toByteArray(Charsets.UTF_8)
        } catch (e: Throwable) {
            internalLogger.log("Error serializing ${model.javaClass.simpleName} model", e)
            null
        }
}
