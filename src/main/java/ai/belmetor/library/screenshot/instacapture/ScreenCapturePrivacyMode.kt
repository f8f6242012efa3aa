package ai.belmetor.library.screenshot.instacapture

import androidx.annotation.IntDef

/**
 * What the host asks to mask: the values of ai.belmetor.library.MaskingType.
 */
@IntDef(0, 1, 2, 3, 4)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
internal annotation class ScreenCapturePrivacyMode
