// Stands in for the SDK backend's certificate authority: TLS certificates for the local stand-in server and the
// device certificates the attestation endpoint issues.
package standin

import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PublicKey
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * One EC P-256 key signs everything: the server's own certificate (for localhost, 127.0.0.1 and the names given)
 * and the certificates issued for device requests. trustInJvm() makes this JVM's default trust accept them.
 */
class LocalCertificates(vararg serverNames: String) {
    private val keys: KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val issuer = name("CN=stand-in CA")

    val serverCertificate: X509Certificate = issue(issuer, keys.public.encoded, listOf("localhost") + serverNames)

    /** A TLS context presenting serverCertificate. */
    fun serverContext(): SSLContext {
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null)
            setKeyEntry("server", keys.private, PASSWORD, arrayOf(serverCertificate))
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASSWORD) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    /** Points javax.net.ssl.trustStore at a store holding serverCertificate. */
    fun trustInJvm() {
        val store = KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("stand-in", serverCertificate) }
        val file = File.createTempFile("stand-in-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, PASSWORD) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", String(PASSWORD))
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    /**
     * Checks a PKCS#10 request's signature and issues a certificate for its subject and key; null when the
     * request is malformed or its signature does not verify.
     */
    fun issueFor(csrDer: ByteArray): X509Certificate? = runCatching {
        val request = Der(csrDer).children().single().let { Der.of(it).children() }
        val info = request[0]
        val parts = Der.of(info).children()
        val subject = parts[1]
        val publicKeyInfo = parts[2]
        val signature = Der(request[2]).content().drop(1).toByteArray()
        if (!verify(publicKey(publicKeyInfo), info, signature)) return null
        issue(subject, publicKeyInfo, emptyList())
    }.getOrNull()

    fun publicKey(encoded: ByteArray): PublicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(encoded))

    fun verify(key: PublicKey, data: ByteArray, signature: ByteArray): Boolean = runCatching {
        Signature.getInstance("SHA256withECDSA").run { initVerify(key); update(data); verify(signature) }
    }.getOrDefault(false)

    private fun issue(subject: ByteArray, publicKeyInfo: ByteArray, dnsNames: List<String>): X509Certificate {
        val now = System.currentTimeMillis()
        val extensions = if (dnsNames.isEmpty()) ByteArray(0) else {
            val names = dnsNames.map { Der.tlv(0x82, it.toByteArray()) } +
                Der.tlv(0x87, InetAddress.getByName("127.0.0.1").address)
            val san = Der.tlv(0x30, Der.oid("2.5.29.17"), Der.tlv(0x04, Der.tlv(0x30, *names.toTypedArray())))
            Der.tlv(0xa3, Der.tlv(0x30, san))
        }
        val tbs = Der.tlv(
            0x30,
            Der.tlv(0xa0, Der.tlv(0x02, byteArrayOf(2))),
            Der.tlv(0x02, BigInteger.valueOf(now).toByteArray()),
            ECDSA_SHA256,
            issuer,
            Der.tlv(0x30, time(now - 60_000), time(now + 24 * 3_600_000L)),
            subject,
            publicKeyInfo,
            extensions
        )
        val signature = Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(tbs); sign() }
        val der = Der.tlv(0x30, tbs, ECDSA_SHA256, Der.tlv(0x03, byteArrayOf(0) + signature))
        return CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate
    }

    private fun time(millis: Long): ByteArray {
        val format = SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return Der.tlv(0x17, format.format(Date(millis)).toByteArray())
    }

    private fun name(dn: String): ByteArray = Der.tlv(0x30, Der.tlv(0x31, Der.tlv(0x30, Der.oid("2.5.4.3"),
        Der.tlv(0x0c, dn.removePrefix("CN=").toByteArray()))))

    private companion object {
        val PASSWORD = "stand-in".toCharArray()
        val ECDSA_SHA256 = Der.tlv(0x30, Der.oid("1.2.840.10045.4.3.2"))
    }
}

/** The little DER the stand-in needs: writing TLVs and splitting a TLV into its children. */
internal class Der(private val bytes: ByteArray) {
    /** The complete TLVs directly inside these bytes. */
    fun children(): List<ByteArray> {
        val out = mutableListOf<ByteArray>()
        var i = 0
        while (i < bytes.size) {
            val (length, header) = lengthAt(i + 1)
            out.add(bytes.copyOfRange(i, i + 1 + header + length))
            i += 1 + header + length
        }
        return out
    }

    /** The content of the single TLV these bytes hold. */
    fun content(): ByteArray {
        val (length, header) = lengthAt(1)
        return bytes.copyOfRange(1 + header, 1 + header + length)
    }

    private fun lengthAt(i: Int): Pair<Int, Int> {
        val first = bytes[i].toInt() and 0xff
        if (first < 0x80) return first to 1
        val count = first and 0x7f
        var length = 0
        for (k in 1..count) length = (length shl 8) or (bytes[i + k].toInt() and 0xff)
        return length to 1 + count
    }

    companion object {
        fun of(tlv: ByteArray) = Der(Der(tlv).content())

        fun tlv(tag: Int, vararg parts: ByteArray): ByteArray {
            val body = parts.fold(ByteArray(0)) { acc, part -> acc + part }
            val out = ByteArrayOutputStream()
            out.write(tag)
            if (body.size < 0x80) out.write(body.size) else {
                val length = BigInteger.valueOf(body.size.toLong()).toByteArray().dropWhile { it == 0.toByte() }
                out.write(0x80 or length.size)
                out.write(length.toByteArray())
            }
            out.write(body)
            return out.toByteArray()
        }

        fun oid(dotted: String): ByteArray {
            val arcs = dotted.split('.').map { it.toLong() }
            val out = ByteArrayOutputStream()
            out.write((arcs[0] * 40 + arcs[1]).toInt())
            for (arc in arcs.drop(2)) {
                val groups = generateSequence(arc) { it shr 7 }.takeWhile { it > 0 }.map { (it and 0x7f).toInt() }
                    .toList().ifEmpty { listOf(0) }.reversed()
                groups.forEachIndexed { i, g -> out.write(if (i < groups.size - 1) g or 0x80 else g) }
            }
            return tlv(0x06, out.toByteArray())
        }
    }
}
