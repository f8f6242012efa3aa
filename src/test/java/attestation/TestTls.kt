package attestation

import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.MockWebServer
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.Extensions
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator

/** A local HTTPS server for "localhost", trusted by this JVM, whose key also signs client certificates. */
object TestTls {
    private val caKeys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val ecdsa = AlgorithmIdentifier(ASN1ObjectIdentifier("1.2.840.10045.4.3.2"))
    private val serverCert = issue(X500Name("CN=localhost"), SubjectPublicKeyInfo.getInstance(caKeys.public.encoded), true)

    init {
        val trust = KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("local", serverCert) }
        val file = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trust.store(it, "test".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "test")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    fun server(): MockWebServer {
        val keys = KeyStore.getInstance("PKCS12").apply {
            load(null)
            setKeyEntry("server", caKeys.private, "test".toCharArray(), arrayOf(serverCert))
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "test".toCharArray()) }
        val context = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        return MockWebServer().apply { useHttps(context.socketFactory, false) }
    }

    fun issue(subject: X500Name, key: SubjectPublicKeyInfo, localhost: Boolean = false): X509Certificate {
        val tbs = V3TBSCertificateGenerator().apply {
            setSerialNumber(ASN1Integer(BigInteger.valueOf(System.nanoTime())))
            setIssuer(X500Name("CN=localhost"))
            setSubject(subject)
            setStartDate(Time(Date(System.currentTimeMillis() - 60_000)))
            setEndDate(Time(Date(System.currentTimeMillis() + 3_600_000)))
            setSubjectPublicKeyInfo(key)
            setSignature(ecdsa)
            if (localhost) {
                val names = GeneralNames(GeneralName(GeneralName.dNSName, "localhost"))
                setExtensions(Extensions(Extension(Extension.subjectAlternativeName, false, DEROctetString(names))))
            }
        }.generateTBSCertificate()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(caKeys.private)
            update(tbs.encoded)
            sign()
        }
        val der = DERSequence(arrayOf(tbs, ecdsa, DERBitString(signature))).encoded
        return CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate
    }
}
