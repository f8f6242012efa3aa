package com.amplitude.android.sessionreplay.config

/**
 * How much of the screen is masked: LIGHT masks text inputs only, MEDIUM all text, CONSERVATIVE
 * all text and images.
 */
enum class MaskLevel {
    LIGHT,
    MEDIUM,
    CONSERVATIVE,
}
