/*
 * Holds a static step that runs EncryptionMigrator's migration only when the core reports
 * encryptor version 1; any other version is left untouched.
 */
package ai.belmetor.library.encryption;

import ai.belmetor.library.core.InstabugCore;

public final class EncryptionHelper {

    public static final EncryptionHelper INSTANCE = new EncryptionHelper();

    private EncryptionHelper() {
        // To prevent initialization unintentionally
    }

    public static final void upgradeEncryption() {
        int version = InstabugCore.getEncryptorVersion();
        if (version == 1) {
            EncryptionMigrator.INSTANCE.migrate();
        }
    }
}
