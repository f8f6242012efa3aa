/*
 * Turns PKCS12 client-certificate bytes into a TLS SSLContext carrying the certificate's key
 * managers. The sslContext getter derives the keystore password with xorDecode, uses it both to
 * load the keystore and to unlock its keys, and caches the context it builds. Any exception is
 * logged and the getter returns null.
 */
package app.network.tls

import app.state.Log2
import java.io.ByteArrayInputStream
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Loads a client certificate (PKCS12) and produces an initialized SSLContext for
 * client-certificate based authentication (mTLS).
 */
internal class MtlsConfigurator(private val clientCertificate: ByteArray) {

    companion object

    private var cachedContext: SSLContext? = null

    // The keystore password is derived by XOR-ing these values with the characters of [password].
    private val xorKey = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    private val password: String = "CHANGE_ME"

    /**
     * Output length follows keys, and chars repeat cyclically: with 3 keys and 2 chars, index 2
     * pairs with chars[0]; an empty chars array makes i % 0 throw.
     */
    private fun xorDecode(keys: IntArray, chars: CharArray): CharArray {
        return CharArray(keys.size).also { out ->
            for (i in keys.indices) out[i] = (keys[i] xor chars[i % chars.size].code).toChar()
        }
    }

    val sslContext: SSLContext?
        get() = runCatching {
            cachedContext?.let { return@runCatching it }
            val keyStore = KeyStore.getInstance("PKCS12")
            val pwArr = xorDecode(xorKey, password.toCharArray())
            keyStore.load(ByteArrayInputStream(clientCertificate), pwArr)
            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(keyStore, pwArr)
            cachedContext = SSLContext.getInstance("TLS")
            // Null trust managers and random source make init use the installed default trust
            // managers and SecureRandom.
            cachedContext?.init(keyManagerFactory.keyManagers, null, null)
            cachedContext
        }.onFailure { e ->
            Log2.logError("MTLSConfigurator", "Failed init SSLContext", e)
        }.getOrNull()
}
