/*
 * Reports whether Compose's AndroidComposeView class can be loaded at runtime.
 */
package session.replay

import androidx.compose.ui.platform.AndroidComposeView

object ComposeAvailabilityCheck : Function0<Boolean> {
    override fun invoke(): Boolean =
        try {
            // Touching the companion forces class loading; a missing class throws, giving false.
            AndroidComposeView.Companion
            true
        } catch (
            @Suppress("TooGenericExceptionCaught")
            t: Throwable,
        ) {
            false
        }
}
