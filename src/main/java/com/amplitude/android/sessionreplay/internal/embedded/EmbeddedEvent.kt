package com.amplitude.android.sessionreplay.internal.embedded

import com.google.gson.JsonObject

/**
 * An rrweb event recorded inside a web page or a Flutter view.
 */
data class EmbeddedEvent(
    val type: Int,
    val timestamp: Long,
    val data: JsonObject,
)
