/*
 * Returns the process-wide KeyAttestationManager and creates it from the application context on
 * first use.
 */
package attestation

import android.annotation.SuppressLint
import android.content.Context
import attestation2.KeyAttestationManager

class KeyStoreProvider2 {

	@SuppressLint("NewApi")
	fun getKeyStore(context: Context): KeyAttestationManager {
		// The instance is checked both before and inside the lock, so concurrent first calls build
		// only one manager.
		return KeyAttestationManager.instance ?: synchronized(this) {
			KeyAttestationManager.instance ?: run {
				val keyGenerator = AttestationKeyGenerator
				val applicationContext = context.applicationContext

				val certificateStore = CertificateStore(applicationContext)
				val keyAttestationManager = KeyAttestationManager(certificateStore)

				KeyAttestationManager.instance = keyAttestationManager
				keyAttestationManager
			}
		}
	}
}
