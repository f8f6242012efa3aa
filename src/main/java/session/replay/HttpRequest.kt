/*
 * Performs one blocking HTTP request with HttpURLConnection and reports the outcome as a
 * SimpleUrlResponse instead of throwing. execute gets a connection from openConnection, which
 * appends URL-encoded query parameters and applies the method, timeouts and headers. It then
 * writes the body if it is non-empty and reads the status and body through readBody. If any step
 * throws, the error is logged and the response keeps only the fields set before the failure.
 */
package session.replay

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal class HttpRequest(
    private val method: String,
    private val url: String,
    private val body: String?,
    private val headers: Map<String, String>,
    private val queryParams: List<KeyValuePair>,
    val logger: ForwardingLogger,
) {
    /**
     * Executes the HTTP Request with a blocking call. This should be called on an
     * IO dispatcher, as it uses IO. See [Dispatchers.IO]
     */
    fun execute(): SimpleUrlResponse {
        val response = SimpleUrlResponse()
        var connection: HttpURLConnection? = null
        try {
            connection = openConnection(url, headers, queryParams)
            // A null or empty body sends nothing, so the output stream is never opened.
            val dataToSend = body?.toByteArray() ?: byteArrayOf()
            if (dataToSend.isNotEmpty()) {
                connection.outputStream.use { os ->
                    os.write(dataToSend)
                    os.flush()
                }
            }
            // Stores the number of body bytes sent in attempts.
            response.attempts = dataToSend.size
            response.code = connection.responseCode
            response.body = readBody(connection)
        } catch (e: Throwable) {
            logger.errorLazyWithThrowable(e, ConnectionErrorMessage(e))
        } finally {
            // Runs on both success and failure; connection is still null if openConnection threw.
            connection?.disconnect()
        }

        return response
    }

    private fun readBody(connection: HttpURLConnection): String {
        try {
            val responseCode = connection.responseCode
            val inputStream: InputStream =
                when {
                    // 2xx codes read the normal stream; other codes read errorStream, which may be
                    // null, in which case a fixed error text is read instead.
                    responseCode in 200..299 -> connection.inputStream
                    else -> connection.errorStream ?: ByteArrayInputStream("Error: No stream available".toByteArray())
                }

            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
            return reader.use { it.readText() }
        } catch (e: Throwable) {
            logger.errorLazyWithThrowable(e, ResponseBodyErrorLog())
        }
        // Reached only when reading threw; the caller then gets this fixed text as the body.
        return "Error: Unable to read response body"
    }

    fun openConnection(
        url: String,
        headers: Map<String, String>,
        queryParams: List<KeyValuePair>,
    ): HttpURLConnection {
        val urlBuilder = StringBuilder()
        urlBuilder.append(url)
        // The first parameter gets '?' and later ones '&', so [(a,1),(b,2)] yields url?a=1&b=2.
        for ((i, keyValuePair) in queryParams.withIndex()) {
            if (i == 0) {
                urlBuilder.append("?")
            } else {
                urlBuilder.append("&")
            }
            val paramString =
                "${
                    URLEncoder.encode(
                        keyValuePair.key,
                        Charsets.UTF_8.name(),
                    )
                }=${URLEncoder.encode(keyValuePair.value, Charsets.UTF_8.name())}"
            urlBuilder.append(paramString)
        }
        val completeUrl = urlBuilder.toString()
        val connection = URL(completeUrl).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.doOutput = method != "GET"
        connection.doInput = true
        // Both timeouts are in milliseconds: 15 s to connect and 201 s to read.
        connection.connectTimeout = 15000
        connection.readTimeout = 201000
        // Set headers
        for ((key, value) in headers) {
            connection.setRequestProperty(key, value)
        }
        return connection
    }
}
