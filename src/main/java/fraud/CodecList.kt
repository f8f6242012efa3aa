package fraud

/**
 * The fraud detection data request: its params and the guid it is sent for.
 */
internal class CodecList(val params: Map<String, Any>, val guid: String)
