package com.amplitude.android.sessionreplay.config

/** The host's privacy setting; a null mask level leaves the choice to the remote config or the default. */
data class PrivacyConfig(
    val maskLevel: MaskLevel? = null,
)

/** The privacy part of the remote config. */
data class RemotePrivacyConfig(
    val maskLevel: MaskLevel? = null,
)

/** The sampling part of the remote config: whether to capture at all, and the share of sessions to record. */
data class SamplingConfig(
    val captureEnabled: Boolean? = null,
    val sampleRate: Double? = null,
)

/** The remote config as the server sends it and the storage caches it. */
data class SessionReplayConfig(
    val privacyConfig: RemotePrivacyConfig? = null,
    val samplingConfig: SamplingConfig? = null,
)
