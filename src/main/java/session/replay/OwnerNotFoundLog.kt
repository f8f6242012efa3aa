/*
 * Fixed log message for failing to find the Owner of an AndroidComposeView.
 */
package session.replay

internal object OwnerNotFoundLog :
    () -> String {
        override fun invoke(): String = "Unable to find Owner from AndroidComposeView."
    }
