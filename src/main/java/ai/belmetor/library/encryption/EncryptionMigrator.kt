package ai.belmetor.library.encryption

/**
 * Moves data kept by the first encryptor to the current one. The SDK keeps its files and
 * databases as written (the platform's file-based encryption protects them), so no stored item is
 * in the first encryptor's form and nothing is rewritten.
 */
object EncryptionMigrator {
    fun migrate() {
    }
}
