/*
 * A single shared log message for when remote config lacks privacy settings.
 */
package session.replay

internal object MissingPrivacyConfigMessage : () -> String {
    override fun invoke(): String = "Missing privacy config in remote config"
}
