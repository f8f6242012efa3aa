/*
 * Builds PEM text for certificates and certificate requests, encoding the request's ASN.1 DER
 * structure by hand with small tag-length-value helpers. createCsr assembles the subject names,
 * wraps them with the public key into the request info, signs that info, then appends the
 * algorithm identifier and the signature.
 */
package attestation

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyPair
import java.security.Signature
import java.security.cert.X509Certificate

object CertificateUtils {

	@JvmStatic
	fun toPem(certificate: X509Certificate): String = pem("CERTIFICATE", certificate.encoded)

	/**
	 * A PKCS#10 request for keyPair's public key, signed with its private key (SHA256withECDSA).
	 * The subject is the params' names; CN falls back to the user id and O to the site id.
	 */
	@JvmStatic
	fun createCsr(keyPair: KeyPair, params: AuthenticationParams): String {
		// Each attribute OID is paired with its value; pairs whose value is null are dropped, so
		// an absent name leaves no empty entry.
		val names = listOfNotNull(
			"2.5.4.6" to params.countryName,
			"2.5.4.8" to params.stateOrProvince,
			"2.5.4.7" to params.localityName,
			"2.5.4.10" to (params.organizationName ?: params.siteId),
			"2.5.4.11" to params.organizationUnitName,
			"2.5.4.3" to (params.commonName ?: params.userId),
			"1.2.840.113549.1.9.1" to params.email
		).filter { it.second != null }
		val subject = der(0x30, *names.map { (oid, value) ->
			val tag = if (oid.startsWith("1.2.840")) 0x16 else 0x0c
			// Each name becomes its own SET holding one SEQUENCE of OID and value.
			der(0x31, der(0x30, oid(oid), der(tag, value!!.toByteArray(Charsets.UTF_8))))
		}.toTypedArray())
		// Version 0 as INTEGER bytes 2,1,0, then the subject, the key's encoded
		// SubjectPublicKeyInfo, and an empty [0] attributes field.
		val info = der(0x30, byteArrayOf(2, 1, 0), subject, keyPair.public.encoded, byteArrayOf(0xa0.toByte(), 0))
		val signature = Signature.getInstance("SHA256withECDSA").run {
			initSign(keyPair.private)
			update(info)
			sign()
		}
		// The signed request is the info, the ecdsa-with-SHA256 algorithm identifier, and the
		// signature as a BIT STRING led by a zero unused-bits byte.
		val request = der(0x30, info, der(0x30, oid("1.2.840.10045.4.3.2")), der(0x03, byteArrayOf(0), signature))
		return pem("CERTIFICATE REQUEST", request)
	}

	private fun pem(type: String, der: ByteArray): String =
		"-----BEGIN $type-----\n" + Base64.encodeToString(der, Base64.DEFAULT) + "-----END $type-----\n"

	private fun der(tag: Int, vararg parts: ByteArray): ByteArray {
		val body = parts.fold(ByteArray(0)) { acc, part -> acc + part }
		val out = ByteArrayOutputStream()
		out.write(tag)
		// Short form for lengths under 128: a single length byte.
		if (body.size < 0x80) {
			out.write(body.size)
		} else {
			// Long form gives the length's bytes with the most significant first; for example 300
			// gives 0x01 0x2C, written after 0x82.
			val length = generateSequence(body.size) { it shr 8 }.takeWhile { it > 0 }.map { (it and 0xff).toByte() }.toList().reversed()
			out.write(0x80 or length.size)
			out.write(length.toByteArray())
		}
		out.write(body)
		return out.toByteArray()
	}

	private fun oid(dotted: String): ByteArray {
		val arcs = dotted.split('.').map { it.toLong() }
		val out = ByteArrayOutputStream()
		// The first two arcs share one byte, for example 1.2 gives 42 and 2.5 gives 85.
		out.write((arcs[0] * 40 + arcs[1]).toInt())
		for (arc in arcs.drop(2)) {
			// Each later arc is split into 7-bit groups, high first, with bit 0x80 set on every
			// group but the last; 840 gives 0x86 0x48, and 0 gives a single 0.
			val groups = generateSequence(arc) { it shr 7 }.takeWhile { it > 0 }.map { (it and 0x7f).toInt() }.toList().ifEmpty { listOf(0) }.reversed()
			groups.forEachIndexed { i, g -> out.write(if (i < groups.size - 1) g or 0x80 else g) }
		}
		return der(0x06, out.toByteArray())
	}
}

fun X509Certificate.toPem(): String = CertificateUtils.toPem(this)

/**
 * True while the certificate is within its validity period.
 */
fun X509Certificate.isValid(): Boolean = try {
	// checkValidity uses the current time and throws when the certificate has expired or is not
	// yet valid.
	checkValidity()
	true
} catch (e: Exception) {
	false
}
