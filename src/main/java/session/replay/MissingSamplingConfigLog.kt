/*
 * Supplies a fixed log message for a remote config that lacks sampling settings.
 */
package session.replay

internal object MissingSamplingConfigLog :
    () -> String {
        override fun invoke(): String = "Missing sampling config in remote config"
    }
