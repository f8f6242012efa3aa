package ai.belmetor.library.featuresflags.constants

import androidx.annotation.IntDef

/**
 * Feature flags mode from the backend: 0 disabled, 1 flags sent as key/value objects, 2 flags
 * sent inside the experiments.
 */
@IntDef(0, 1, 2)
@Retention(AnnotationRetention.SOURCE)
annotation class FFMode
