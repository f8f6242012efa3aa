package attestation

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.ECGenParameterSpec

/**
 * Creates the attestation key in the Android keystore under "m_forter_att_kp".
 */
object AttestationKeyGenerator {

	val androidKeyStore: Lazy<KeyStore> = lazy { KeyStore.getInstance("AndroidKeyStore").apply { load(null) } }

	/**
	 * An EC P-256 signing key whose attestation carries challenge. With strongBox the key is
	 * asked of StrongBox first, and of the TEE when StrongBox is missing; each of up to attempts
	 * tries may fail before the last error is thrown.
	 */
	fun generateKeyPair(challenge: ByteArray, strongBox: Boolean, attempts: Int): KeyPair {
		var useStrongBox = strongBox && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
		var failure: Throwable? = null
		repeat(maxOf(attempts, 1) + if (useStrongBox) 1 else 0) {
			try {
				val spec = KeyGenParameterSpec.Builder("m_forter_att_kp", KeyProperties.PURPOSE_SIGN)
					.setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
					.setDigests(KeyProperties.DIGEST_SHA256)
					.setAttestationChallenge(challenge)
					.apply { if (useStrongBox) setIsStrongBoxBacked(true) }
					.build()
				return KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").run {
					initialize(spec)
					generateKeyPair()
				}
			} catch (e: StrongBoxUnavailableException) {
				useStrongBox = false
				failure = e
			} catch (e: Exception) {
				failure = e
			}
		}
		throw failure!!
	}
}
