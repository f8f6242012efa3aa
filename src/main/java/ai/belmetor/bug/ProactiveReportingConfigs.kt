/*
 * Holds immutable proactive reporting settings that can be created only through Builder, whose
 * setters each return the builder for chaining. Any field left unset builds as disabled, with zero
 * gaps.
 */
package ai.belmetor.bug

class ProactiveReportingConfigs private constructor(
    val isEnabled: Boolean,
    val detectionGap: Long,
    val modalsGap: Long
) {

    class Builder {
        private var enabled: Boolean = false
        private var detectionGap: Long = 0
        private var modalsGap: Long = 0

        fun isEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun setModalDelayAfterDetection(detectionGap: Long): Builder {
            this.detectionGap = detectionGap
            return this
        }

        fun setGapBetweenModals(modalsGap: Long): Builder {
            this.modalsGap = modalsGap
            return this
        }

        fun build(): ProactiveReportingConfigs {
            // Copies the builder's current values, so later setter calls do not change configs
            // that were already built.
            return ProactiveReportingConfigs(enabled, detectionGap, modalsGap)
        }
    }
}
