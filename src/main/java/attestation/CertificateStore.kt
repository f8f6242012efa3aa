package attestation

import android.content.Context
import java.io.File
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

/**
 * The file fallback for devices whose Android keystore fails: an EC key pair and the issued
 * certificate kept in the app's no-backup folder. The pair is created on first use.
 */
class CertificateStore(private val context: Context) {

	private val keyPair: Lazy<KeyPair> = lazy { loadKeyPair() ?: createKeyPair() }

	val publicKey: Lazy<PublicKey> = lazy { keyPair.value.public }

	val privateKey: Lazy<PrivateKey> = lazy { keyPair.value.private }

	@Volatile
	var cachedCertificate: X509Certificate? = null

	fun getCertificateFile(): File = File(context.noBackupFilesDir, "m_att_cert.pem")

	fun saveCertificate(certificate: X509Certificate) {
		getCertificateFile().writeText(certificate.toPem())
		cachedCertificate = certificate
	}

	/**
	 * The saved certificate, or null when none is saved or it cannot be read.
	 */
	fun loadCertificate(): X509Certificate? {
		cachedCertificate?.let { return it }
		val file = getCertificateFile()
		if (!file.exists()) return null
		return runCatching {
			file.inputStream().use {
				CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
			}
		}.getOrNull()?.also { cachedCertificate = it }
	}

	private fun keyFile(name: String) = File(context.noBackupFilesDir, name)

	private fun loadKeyPair(): KeyPair? = runCatching {
		val factory = KeyFactory.getInstance("EC")
		KeyPair(
			factory.generatePublic(X509EncodedKeySpec(keyFile(PUBLIC_KEY).readBytes())),
			factory.generatePrivate(PKCS8EncodedKeySpec(keyFile(PRIVATE_KEY).readBytes()))
		)
	}.getOrNull()

	private fun createKeyPair(): KeyPair {
		val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
		keyFile(PUBLIC_KEY).writeBytes(pair.public.encoded)
		keyFile(PRIVATE_KEY).writeBytes(pair.private.encoded)
		return pair
	}

	private companion object {
		const val PUBLIC_KEY = "m_att_key.pub"
		const val PRIVATE_KEY = "m_att_key"
	}
}
