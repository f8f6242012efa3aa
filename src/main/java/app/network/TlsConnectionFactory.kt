package app.network

import app.network.request.BodyRequest
import app.network.request.Request
import app.network.tls.ConnectionFactory
import app.network.tls.NetworkResponse
import java.io.IOException
import java.util.zip.GZIPOutputStream

/**
 * Sends one request over a connection from connectionFactory and reads the answer. A body
 * request is POSTed, gzip-compressed when the connection asks for it; other requests are GETs.
 * A positive timeoutMs replaces the connection's connect and read timeouts.
 */
class TlsConnectionFactory(private val connectionFactory: ConnectionFactory, private val timeoutMs: Int = 0) {

    @Throws(IOException::class)
    fun execute(request: Request): NetworkResponse {
        val body = (request as? BodyRequest)?.body?.toString()
        val connection = if (body != null) {
            connectionFactory.createPostConnection(request.url, request.headers)
        } else {
            connectionFactory.openConnection(request.url, request.headers)
        }
        if (timeoutMs > 0) {
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
        }
        try {
            if (body != null) {
                val out = connection.outputStream
                val stream = if (connection.getRequestProperty("Content-Encoding") == "gzip") GZIPOutputStream(out) else out
                stream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val input = if (code < 400) connection.inputStream else connection.errorStream
            return NetworkResponse(code, input?.bufferedReader()?.use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
