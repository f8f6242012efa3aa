/*
 * Pairs one frame timing with flags marking it as slow and frozen.
 */
package ai.belmetor.apm.screenrendering.models

data class CalculatedFrame(
    val jankFrame: FrameTiming,
    val isSlow: Boolean,
    val isFrozen: Boolean,
)
