/*
 * Keeps an attestation key pair and its certificate in the Android keystore and falls back to the
 * file-backed CertificateStore when keystore work throws. The fallbackUsed flag records that
 * switch. generateKeyPair and storeCertificate set it when they fail, and getCertificate sets it
 * when the store already holds a certificate. storeCertificate then reads the flag to decide where
 * to write. createSignature chooses its key by whether the store holds a certificate, not by the
 * flag. reset clears the flag and deletes the stored certificate and both keystore entries.
 */
package attestation2

import android.content.Context
import app.state.Log2
import attestation.AttestationKeyGenerator
import attestation.CertificateChain
import attestation.CertificateStore
import attestation.CertificateUtils
import attestation.KeyStoreProvider2
import java.security.InvalidKeyException
import java.security.KeyPair
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.X509Certificate

class KeyAttestationManager(private val keyStorage: CertificateStore) {
    private val keyStoreHolder = AttestationKeyGenerator

    // Set once the file-backed key storage is used instead of the Android keystore.
    private var fallbackUsed = false

    /**
     * Returns the keystore chain for the key-pair alias as PEM strings and drops any entry that is
     * not an X509Certificate. Any throwable, such as a null chain for a missing alias, gives null.
     */
    fun getAttestationChain(): CertificateChain? {
        try {
            val certChain = keyStoreHolder.androidKeyStore.value.run {
                getCertificateChain("m_forter_att_kp")
            }.filterIsInstance<X509Certificate>()

            val pemCerts = certChain.map(CertificateUtils::toPem)

            return CertificateChain(pemCerts)
        } catch (_: Throwable) {
            return null
        }
    }

    /**
     * If keystore generation throws, the store's key pair is returned and fallbackUsed is set, so
     * the later storeCertificate call writes to the store.
     */
    fun generateKeyPair(attestationChallenge: ByteArray): KeyPair {
        try {
            return keyStoreHolder.generateKeyPair(attestationChallenge, true, 1)
        } catch (_: Throwable) {
            val pair = KeyPair(
                keyStorage.publicKey.value,
                keyStorage.privateKey.value
            )

            fallbackUsed = true

            return pair
        }
    }

    fun storeCertificate(certificate: X509Certificate) {
        try {
            if (fallbackUsed) {
                keyStorage.saveCertificate(certificate)
            } else {
                keyStoreHolder.androidKeyStore.value.setCertificateEntry(
                    "m_forter_att_cert",
                    certificate
                )
            }
        } catch (_: Throwable) {
            // A keystore write failure moves this certificate and later ones to the file store.
            keyStorage.saveCertificate(certificate)

            fallbackUsed = true
        }
    }

    /**
     * Each cleanup step has its own catch, so a failure in the file cleanup does not stop the
     * keystore entries from being deleted.
     */
    fun reset() {
        fallbackUsed = false

        try {
            try {
                keyStorage.getCertificateFile().run {
                    if (exists()) {
                        delete()
                    }
                }
            } catch (_: Throwable) {
            }

            keyStorage.cachedCertificate = null
        } catch (_: Throwable) {
        }

        try {
            val keystore = keyStoreHolder.androidKeyStore.value

            try {
                // Both deletes share one try, so if the certificate delete throws, the key-pair
                // entry is left in place.
                keystore.deleteEntry("m_forter_att_cert")
                keystore.deleteEntry("m_forter_att_kp")
            } catch (_: Throwable) {
            }
        } catch (_: Throwable) {
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: KeyAttestationManager? = null
        internal val factory = KeyStoreProvider2()

        @JvmStatic
        fun getInstance(context: Context): KeyAttestationManager {
            // Returns whatever the factory builds for the context. It does not read or set the
            // instance field.
            return factory.getKeyStore(context)
        }
    }

    fun getCertificate(): X509Certificate? {
        // A stored certificate takes precedence over the keystore. Finding one sets fallbackUsed,
        // so storeCertificate keeps writing to the store.
        val cachedCert = keyStorage.loadCertificate()

        if (cachedCert != null) {
            fallbackUsed = true
            return cachedCert
        }

        return try {
            keyStoreHolder.androidKeyStore.value.run {
                getCertificate("m_forter_att_cert") as? X509Certificate
            }
        } catch (e: Throwable) {
            Log2.warning("FTRAndroidKeyStore", e.message, e)
            null
        }
    }

    @Throws(
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class
    )
    /**
     * Returns a signer that is ready for update and sign. It returns null when the keystore has no
     * entry under the key-pair alias or the entry is not a PrivateKey.
     */
    fun createSignature(): java.security.Signature? {
        if (keyStorage.loadCertificate() != null) {
            return java.security.Signature.getInstance("SHA256withECDSA").apply {
                initSign(keyStorage.privateKey.value)
            }
        } else {
            return keyStoreHolder.androidKeyStore.value.getKey("m_forter_att_kp", null)
                ?.let { it as? PrivateKey }
                ?.let {
                    java.security.Signature.getInstance("SHA256withECDSA").apply {
                        initSign(it)
                    }
                }
        }
    }
}
