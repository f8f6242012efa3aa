/*
 * Wraps an HttpURLConnection so every call is forwarded to it while request and response details
 * are recorded into one network log. The constructor copies the current request headers and lets
 * the interceptor delegate add its own. After that, setters and header getters feed the request
 * and response builders. The first connect or response access records the start time. The log is
 * finished at most once, on disconnect, on a failing call, or when the wrapped response body
 * reports it is ready, and is then handed to the processor. Failures in the recording code are
 * reported and logged but never reach the caller, while failures from the connection are rethrown
 * unchanged.
 */
package ai.belmetor.library.networkinterception.urlconnection

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.networkinterception.NetworkLogProcessor
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.TimeUtils
import ai.belmetor.library.util.extenstions.constructErrorMessage
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.security.Permission
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * The class is open and the connection is protected so subclasses can reach the wrapped connection
 * directly.
 */
@SuppressWarnings("TooManyFunctions")
internal open class InterceptedUrlConnection(
    private val url: URL,
    protected val connectionDelegate: HttpURLConnection,
    private val interceptionDelegate: NetworkInterceptorDelegate<*, *>,
    private val processor: NetworkLogProcessor
) {

    /**
     * Stays null until the first start; if it is still null when the log ends, no duration is
     * recorded.
     */
    private var startTimeNanos: Long? = null
    /**
     * Together with collected, this moves the log through three states: false/false, then
     * true/false once started, then true/true once dispatched; neither flag is ever reset.
     */
    private var started = false
    /**
     * Once true, every later recording step is skipped, so nothing is written to a log that has
     * already been processed.
     */
    private var collected = false

    /**
     * The original streams are kept next to their wrappers so that asking again for the same
     * stream returns the same wrapper instead of wrapping it twice.
     */
    private var originalInputStream: InputStream? = null
    private var wrappedInputStream: InputStream? = null
    private var originalOutputStream: OutputStream? = null
    private var wrappedOutputStream: OutputStream? = null

    private val requestBuilder = NetworkLogRequestModel.Builder()
    private val responseBuilder = NetworkLogResponseModel.Builder()

    /**
     * Each header name maps to one string; multi-valued headers are joined with commas before
     * being stored.
     */
    private val requestHeaders = HashMap<String, String>()
    private val responseHeaders = HashMap<String, String>()

    /**
     * The log builder is given the request and response builders, each set up with the header maps
     * declared just above, so those maps must be declared before this one.
     */
    private val logBuilder = NetworkLogModel.Builder(
        2,
        url.toString()
    ).withRequestBuilder(
        requestBuilder.setHeaders(requestHeaders)
    ).setResponseBuilder(
        responseBuilder.setHeaders(responseHeaders)
    )

    /**
     * Runs after every property initializer above because of declaration order; moving it higher
     * would let captureRequestHeaders use maps and builders that are not yet set.
     */
    init {
        captureRequestHeaders()
    }

    /** Marks the request as started; called before connecting or reading any response data. */
    private fun onRequestStarted() {
        // Errors from timing or from the processor hook are caught so they never break the
        // caller's request; the return statements inside leave the whole method because
        // runCatching is inline.
        runCatching {
            // Checked before started so that a finished log is never restarted by a late getter
            // call.
            if (collected) return
            if (started) return
            started = true

            startTimeNanos = TimeUtils.nanoTime()
            logBuilder.setStartTimeStampMs(TimeUtils.currentTimeMillis())

            // Let the processor hook in before any network traffic begins.
            processor.onNetworkRequestStarted(connectionDelegate)
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }
    }

    /** Finishes and processes the network log once, e.g. on disconnect, on a failure or when the response body was captured. */
    private fun dispatchEndIfPossible(
        throwable: Throwable? = null,
        requestStarted: Boolean = true
    ) {
        runCatching {
            // A second end signal, such as a failing getter after disconnect, does nothing.
            if (collected) return

            // If the caller forgot to call onRequestStarted we still perform the necessary duties.
            if (requestStarted) {
                onRequestStarted()
            }

            // With requestStarted false, as passed by disconnect, a connection that was never
            // started produces no log at all.
            if (!started) return
            // Set before the log is processed so that any call arriving during or after processing
            // returns early.
            collected = true

            startTimeNanos?.let { start ->
                val durationNanos = TimeUtils.nanoTime() - start
                // For example, a start of 1,000,000 ns and an end of 2,500,000 ns give 1,500,000
                // ns, stored as 1500 microseconds.
                logBuilder.setDurationMus(TimeUnit.NANOSECONDS.toMicros(durationNanos))
            }

            throwable?.let { responseBuilder.setClientSideThrowable(it) }
            // Kept in its own runCatching so a diagnostics failure cannot skip the
            // processNetworkLog call below.
            runCatching {
                IBGDiagnostics.logEvent("urlconnection_log_collected")
            }.onFailure {
                val message = constructErrorMessage(null, it)
                InstabugCore.reportError(it, message)
                BelmetorSDKLogger.e("BELMETOR-Core", message, it)
            }

            processor.processNetworkLog(connectionDelegate, logBuilder)
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }
    }

    /**
     * Only stream results are wrapped; any other content object is returned as is.
     */
    private fun wrapResponseValue(value: Any?): Any? {
        return when (value) {
            is InputStream -> wrapInputStream(value)
            else -> value
        }
    }

    private fun wrapInputStream(original: InputStream): InputStream {
        return runCatching {
            // Reuses the existing wrapper when the same original stream, compared with equals, is
            // requested again, so the body is captured only once.
            if (wrappedInputStream != null && originalInputStream == original) {
                return@runCatching wrappedInputStream
            }

            // The body callback holds the connection only weakly, so a pending stream does not
            // keep the wrapper reachable.
            val weakThis = WeakReference(this)
            // Uses a length recorded earlier by getContentLength or getContentLengthLong when
            // available, otherwise 0.
            val responseContentLength = responseBuilder.contentLength ?: 0L
            wrappedInputStream = interceptionDelegate.consumeResponseBody(
                responseHeaders = responseHeaders,
                contentLength = responseContentLength,
                bodyFactory = { original },
                onBodyReady = { body, size ->
                    weakThis.get()?.let { connection ->
                        if (!connection.collected) {
                            // The body and its measured size override any content length recorded
                            // from the headers.
                            connection.responseBuilder.setBody(body).setContentLength(size)
                        }

                        // A finished response body is one of the end signals; it also starts the
                        // log if nothing else did.
                        connection.dispatchEndIfPossible()
                    }
                }
            ) as InputStream?
            originalInputStream = original
            // If the delegate returns null or something that is not an InputStream, the caller
            // gets the original stream.
            wrappedInputStream
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }.getOrNull() ?: original
    }

    /**
     * Wraps the request body in the same way as the response side, including the reuse of an
     * existing wrapper.
     */
    private fun wrapOutputStream(original: OutputStream): OutputStream = runCatching {
        if (wrappedOutputStream != null && originalOutputStream == original) {
            return@runCatching wrappedOutputStream
        }

        val weakThis = WeakReference(this)
        val requestContentLength = requestBuilder.contentLength ?: 0L
        val wrapped = interceptionDelegate.consumeRequestBody(
            requestHeaders = requestHeaders,
            contentLength = requestContentLength,
            bodyFactory = { original },
            onBodyReady = { body, size ->
                weakThis.get()?.let { connection ->
                    if (!connection.collected) {
                        // Records the request body but does not end the log; the response or a
                        // disconnect still has to follow.
                        connection.requestBuilder.setBody(body).setContentLength(size)
                    }
                }
            }
        ) as OutputStream?
        wrappedOutputStream = wrapped
        originalOutputStream = original
        wrappedOutputStream
    }.onFailure { throwable ->
        val message = constructErrorMessage(null, throwable)
        InstabugCore.reportError(throwable, message)
        BelmetorSDKLogger.e("BELMETOR-Core", message, throwable)
    }.getOrNull() ?: original

    /**
     * Returns null for a missing or empty value list; for example, the values "gzip" and "br"
     * become "gzip,br".
     */
    private fun Map.Entry<String?, List<String?>?>.joinHeaderValues(): String? = value?.takeIf {
        it.isNotEmpty()
    }?.toList()?.takeIf {
        it.isNotEmpty()
    }?.joinToString(",")

    /**
     * Starts the log before connecting, so a failed connect is timed and recorded with its
     * throwable before being rethrown.
     */
    fun connect() {
        onRequestStarted()
        runCatching {
            connectionDelegate.connect()
        }.onFailure { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    /**
     * The finally block ends the log even when disconnect throws, but passes false so an unstarted
     * connection is not logged.
     */
    fun disconnect() {
        try {
            connectionDelegate.disconnect()
        } finally {
            dispatchEndIfPossible(null, false)
        }
    }

    fun getRequestProperty(field: String?): String? = connectionDelegate.getRequestProperty(field)

    /**
     * Records the header only while the log is open and when both name and value are present; a
     * later call with the same name replaces the stored value.
     */
    fun setRequestProperty(field: String?, newValue: String?) {
        runCatching {
            if (collected) return@runCatching
            if (field != null && newValue != null) {
                requestHeaders[field] = newValue
            }
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }

        // Always forwarded, even after collection or when recording failed, so the real request is
        // never affected.
        connectionDelegate.setRequestProperty(field, newValue)
    }

    fun setRequestMethod(method: String?) {
        runCatching {
            if (collected) return@runCatching
            requestBuilder.setMethod(method)
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }

        connectionDelegate.setRequestMethod(method)
    }

    /**
     * Records the method reported by the connection as well, which covers requests that rely on
     * the default method without calling setRequestMethod.
     */
    fun getRequestMethod(): String? = connectionDelegate.getRequestMethod()?.also { method ->
        runCatching {
            if (collected) return@runCatching
            requestBuilder.setMethod(method)
        }.onFailure {
            BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
        }
    }

    fun getAllowUserInteraction(): Boolean = connectionDelegate.getAllowUserInteraction()

    /**
     * Configuration setters and getters like this one forward directly, without starting the log
     * or recording anything.
     */
    fun setInstanceFollowRedirects(followRedirects: Boolean) {
        connectionDelegate.setInstanceFollowRedirects(followRedirects)
    }

    fun setFixedLengthStreamingMode(contentLength: Long) {
        connectionDelegate.setFixedLengthStreamingMode(contentLength)
    }

    fun setAllowUserInteraction(allow: Boolean) {
        connectionDelegate.setAllowUserInteraction(allow)
    }

    fun setIfModifiedSince(newValue: Long) {
        connectionDelegate.setIfModifiedSince(newValue)
    }

    fun setDoInput(newValue: Boolean) {
        connectionDelegate.setDoInput(newValue)
    }

    fun setConnectTimeout(timeoutMillis: Int) {
        connectionDelegate.setConnectTimeout(timeoutMillis)
    }

    fun getConnectTimeout(): Int = connectionDelegate.getConnectTimeout()

    fun setReadTimeout(timeoutMillis: Int) {
        connectionDelegate.setReadTimeout(timeoutMillis)
    }

    fun setDefaultUseCaches(defaultUseCaches: Boolean) {
        connectionDelegate.setDefaultUseCaches(defaultUseCaches)
    }

    fun setChunkedStreamingMode(chunkLength: Int) {
        connectionDelegate.setChunkedStreamingMode(chunkLength)
    }

    fun setDoOutput(doOutput: Boolean) {
        connectionDelegate.setDoOutput(doOutput)
    }

    fun setFixedLengthStreamingMode(contentLength: Int) {
        connectionDelegate.setFixedLengthStreamingMode(contentLength)
    }

    fun setUseCaches(useCaches: Boolean) {
        connectionDelegate.setUseCaches(useCaches)
    }

    /**
     * Like the other response getters: it starts the log, ends it with the throwable on failure
     * and rethrows, and wraps a stream result.
     */
    fun getContent(types: Array<out Class<Any>>?): Any? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.getContent(types)
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }?.let { wrapResponseValue(it) }
    }

    /**
     * Unlike the connection, which adds a further value, the map keeps only the first value seen
     * for each key.
     */
    fun addRequestProperty(key: String?, value: String?) {
        runCatching {
            if (collected) return@runCatching
            if (key != null && value != null && !requestHeaders.containsKey(key)) {
                requestHeaders[key] = value
            }
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }

        connectionDelegate.addRequestProperty(key, value)
    }

    /**
     * Null values are not recorded, because the recording step runs only on a non-null result.
     */
    fun getHeaderField(name: String?): String? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.getHeaderField(name)
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }?.also { value ->
            runCatching {
                if (collected) return@runCatching
                if (name != null) {
                    responseHeaders[name] = value
                }
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    /**
     * Header keys and values looked up by position are returned but not recorded.
     */
    fun getHeaderFieldKey(position: Int): String? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.getHeaderFieldKey(position)
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    fun getHeaderFieldByIndex(position: Int): String? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.getHeaderField(position)
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    /**
     * The returned number is stored as text; for example, an Age header of 30 is recorded as "30".
     */
    fun getHeaderFieldInt(key: String?, defaultValue: Int): Int {
        onRequestStarted()
        return runCatching {
            connectionDelegate.getHeaderFieldInt(key, defaultValue)
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }.also { value ->
            runCatching {
                if (collected) return@runCatching
                if (key != null) {
                    responseHeaders[key] = value.toString()
                }
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    /**
     * The date is stored as its millisecond value in text form, not as the original header string.
     */
    fun getHeaderFieldDate(key: String?, defaultValue: Long): Long {
        onRequestStarted()
        return runCatching {
            connectionDelegate.getHeaderFieldDate(key, defaultValue)
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }.also { value ->
            runCatching {
                if (collected) return@runCatching
                if (key != null) {
                    responseHeaders[key] = value.toString()
                }
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    fun getHeaderFieldLong(name: String?, defaultValue: Long): Long {
        onRequestStarted()
        return runCatching {
            connectionDelegate.getHeaderFieldLong(name, defaultValue)
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }.also { value ->
            runCatching {
                if (collected) return@runCatching
                if (name != null) {
                    responseHeaders[name] = value.toString()
                }
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    /**
     * First copies every named request property, joining values with commas, then asks the
     * interceptor delegate for headers to add.
     */
    private fun captureRequestHeaders() {
        runCatching {
            getRequestProperties()?.forEach { entry ->
                val key = entry.key ?: return@forEach
                entry.joinHeaderValues()?.let { requestHeaders[key] = it }
            }

            // Headers from the delegate are applied through setRequestProperty, so they reach both
            // the recorded map and the real connection.
            interceptionDelegate.invalidateRequestHeaders(requestHeaders, logBuilder)
                ?.forEach { (key, value) ->
                    if (getRequestProperty(key) == null) {
                        setRequestProperty(key, value)
                    }
                }
        }.onFailure {
            val message = constructErrorMessage(null, it)
            InstabugCore.reportError(it, message)
            BelmetorSDKLogger.e("BELMETOR-Core", message, it)
        }
    }

    /**
     * Returns the connection's request properties directly and records nothing.
     */
    fun getRequestProperties(): Map<String?, List<String?>?>? = connectionDelegate.requestProperties

    /**
     * The status code is recorded only while the log is open; a failing call ends the log with its
     * throwable before rethrowing.
     */
    fun getResponseCode(): Int {
        onRequestStarted()
        return runCatching {
            connectionDelegate.responseCode
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }.also { value ->
            runCatching {
                if (collected) return@runCatching
                responseBuilder.setResponseCode(value)
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    fun getResponseMessage(): String? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.responseMessage
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    fun getURL(): URL? = connectionDelegate.url

    fun getUseCaches(): Boolean = connectionDelegate.useCaches

    fun usingProxy(): Boolean = connectionDelegate.usingProxy()

    fun getContent(): Any? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.content
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }?.let { wrapResponseValue(it) }
    }

    fun getContentEncoding(): String? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.contentEncoding
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    /**
     * The length is stored as a Long and later passed as the expected size when the response body
     * is wrapped.
     */
    fun getContentLength(): Int {
        onRequestStarted()
        return runCatching {
            connectionDelegate.contentLength
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }.also { length ->
            runCatching {
                if (collected) return@runCatching
                responseBuilder.setContentLength(length.toLong())
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    /**
     * Same as getContentLength but without the Int range limit.
     */
    fun getContentLengthLong(): Long {
        onRequestStarted()
        return runCatching {
            connectionDelegate.contentLengthLong
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }.also { length ->
            runCatching {
                if (collected) return@runCatching
                responseBuilder.setContentLength(length)
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    fun getContentType(): String? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.contentType
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    fun getDate(): Long {
        onRequestStarted()
        return runCatching {
            connectionDelegate.date
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    fun getDefaultUseCaches(): Boolean = connectionDelegate.defaultUseCaches

    fun getDoInput(): Boolean = connectionDelegate.doInput

    fun getDoOutput(): Boolean = connectionDelegate.doOutput

    /**
     * Does not start the log itself; reading the wrapped error body to its end starts and ends it
     * through the body callback.
     */
    fun getErrorStream(): InputStream? = connectionDelegate.errorStream?.let { errorStream ->
        wrapInputStream(errorStream)
    }

    fun getExpiration(): Long {
        onRequestStarted()
        return runCatching {
            connectionDelegate.expiration
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    /**
     * Every named header with at least one value is copied into the response map, joined with
     * commas; entries with a null key are skipped.
     */
    fun getHeaderFields(): Map<String?, List<String?>?>? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.headerFields
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }?.also { headerFields ->
            runCatching {
                if (collected) return@runCatching
                headerFields.forEach { entry ->
                    val key = entry.key ?: return@forEach
                    entry.joinHeaderValues()?.let {
                        responseHeaders[key] = it
                    }
                }
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", constructErrorMessage(null, it), it)
            }
        }
    }

    fun getIfModifiedSince(): Long = connectionDelegate.ifModifiedSince

    /**
     * The usual way the log ends on success: the wrapped stream reports its body, and that
     * triggers dispatchEndIfPossible.
     */
    fun getInputStream(): InputStream? {
        onRequestStarted()
        return runCatching {
            connectionDelegate.inputStream
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }?.let { stream ->
            wrapInputStream(stream)
        }
    }

    /**
     * Forwarded so that logging the wrapper prints the same text as the wrapped connection.
     */
    override fun toString(): String = connectionDelegate.toString()

    fun getInstanceFollowRedirects(): Boolean = connectionDelegate.instanceFollowRedirects

    fun getLastModified(): Long {
        onRequestStarted()
        return runCatching {
            connectionDelegate.lastModified
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    /**
     * Getting the request stream does not start the log, but a failure here starts and ends it
     * with the throwable before rethrowing.
     */
    fun getOutputStream(): OutputStream? {
        return runCatching {
            connectionDelegate.outputStream
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }?.let { outputStream ->
            wrapOutputStream(outputStream)
        }
    }

    /**
     * A failure here also ends the log, even though nothing had started it before this call.
     */
    fun getPermission(): Permission? {
        return runCatching {
            connectionDelegate.permission
        }.getOrElse { throwable ->
            dispatchEndIfPossible(throwable)
            throw throwable
        }
    }

    fun getReadTimeout(): Int = connectionDelegate.readTimeout

    private companion object
}
