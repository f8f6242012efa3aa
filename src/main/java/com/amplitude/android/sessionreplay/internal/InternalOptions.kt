package com.amplitude.android.sessionreplay.internal

/**
 * Options for the recorder's own use: [pack] stores events through the packer, [transform] sends
 * the HTML-like node tree instead of the raw view nodes, [logPayloads] logs each payload.
 */
data class InternalOptions(
    val pack: Boolean = false,
    val transform: Boolean = true,
    val logPayloads: Boolean = false,
)
