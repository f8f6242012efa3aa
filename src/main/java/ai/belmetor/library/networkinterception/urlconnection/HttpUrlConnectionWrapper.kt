/*
 * Stands in for an app's HttpURLConnection by subclassing it and passing each overridden call,
 * unchanged, to an InterceptedUrlConnection that does the real work. Setup, sending and reading
 * all go through the intercepted object, so its state is the only state these overrides touch; the
 * base class's own fields, such as method, doOutput or connected, stay at their defaults. The base
 * constructor gets the intercepted URL, so inherited members that read the url field see the same
 * address. An HttpURLConnection method not overridden here runs the base code against that
 * untouched state.
 */
package ai.belmetor.library.networkinterception.urlconnection

import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.Permission

/**
 * The [HttpURLConnection] handed to the app in place of its own: every call goes to the
 * [InterceptedUrlConnection], which forwards it to the real connection and records the log.
 */
internal class HttpUrlConnectionWrapper(
    private val intercepted: InterceptedUrlConnection
) : HttpURLConnection(intercepted.getURL()) {
    /**
     * Opening and closing happen on the intercepted connection, so calling connect on this wrapper
     * never sets the base class's connected flag.
     */
    override fun connect() = intercepted.connect()
    override fun disconnect() = intercepted.disconnect()
    override fun usingProxy(): Boolean = intercepted.usingProxy()
    override fun getRequestProperty(key: String?): String? = intercepted.getRequestProperty(key)
    override fun setRequestProperty(key: String?, value: String?) = intercepted.setRequestProperty(key, value)
    override fun addRequestProperty(key: String?, value: String?) = intercepted.addRequestProperty(key, value)
    override fun getRequestProperties(): Map<String?, List<String?>?>? = intercepted.getRequestProperties()
    /**
     * Request setup (method, headers, timeouts, streaming mode, caching) is stored on the
     * intercepted connection and, as with any HttpURLConnection, has to happen before the
     * connection is opened.
     */
    override fun setRequestMethod(method: String?) = intercepted.setRequestMethod(method)
    override fun getRequestMethod(): String? = intercepted.getRequestMethod()
    override fun getAllowUserInteraction(): Boolean = intercepted.getAllowUserInteraction()
    override fun setAllowUserInteraction(allowuserinteraction: Boolean) = intercepted.setAllowUserInteraction(allowuserinteraction)
    override fun setInstanceFollowRedirects(followRedirects: Boolean) = intercepted.setInstanceFollowRedirects(followRedirects)
    override fun getInstanceFollowRedirects(): Boolean = intercepted.getInstanceFollowRedirects()
    override fun setFixedLengthStreamingMode(contentLength: Long) = intercepted.setFixedLengthStreamingMode(contentLength)
    override fun setFixedLengthStreamingMode(contentLength: Int) = intercepted.setFixedLengthStreamingMode(contentLength)
    override fun setChunkedStreamingMode(chunklen: Int) = intercepted.setChunkedStreamingMode(chunklen)
    override fun setIfModifiedSince(ifmodifiedsince: Long) = intercepted.setIfModifiedSince(ifmodifiedsince)
    override fun getIfModifiedSince(): Long = intercepted.getIfModifiedSince()
    override fun setDoInput(doinput: Boolean) = intercepted.setDoInput(doinput)
    override fun getDoInput(): Boolean = intercepted.getDoInput()
    override fun setDoOutput(dooutput: Boolean) = intercepted.setDoOutput(dooutput)
    override fun getDoOutput(): Boolean = intercepted.getDoOutput()
    override fun setConnectTimeout(timeout: Int) = intercepted.setConnectTimeout(timeout)
    override fun getConnectTimeout(): Int = intercepted.getConnectTimeout()
    override fun setReadTimeout(timeout: Int) = intercepted.setReadTimeout(timeout)
    override fun getReadTimeout(): Int = intercepted.getReadTimeout()
    override fun setDefaultUseCaches(defaultusecaches: Boolean) = intercepted.setDefaultUseCaches(defaultusecaches)
    override fun getDefaultUseCaches(): Boolean = intercepted.getDefaultUseCaches()
    override fun setUseCaches(usecaches: Boolean) = intercepted.setUseCaches(usecaches)
    override fun getUseCaches(): Boolean = intercepted.getUseCaches()
    /**
     * The URL comes from the intercepted connection and not from the base class's url field,
     * although both were set from the same value at construction.
     */
    override fun getURL(): URL? = intercepted.getURL()
    override fun getResponseCode(): Int = intercepted.getResponseCode()
    override fun getResponseMessage(): String? = intercepted.getResponseMessage()
    override fun getHeaderField(name: String?): String? = intercepted.getHeaderField(name)
    /**
     * The index overload maps to getHeaderFieldByIndex on the intercepted side, not to a
     * getHeaderField overload; keep the two apart when adding header accessors.
     */
    override fun getHeaderField(n: Int): String? = intercepted.getHeaderFieldByIndex(n)
    override fun getHeaderFieldKey(n: Int): String? = intercepted.getHeaderFieldKey(n)
    override fun getHeaderFieldInt(name: String?, default: Int): Int = intercepted.getHeaderFieldInt(name, default)
    override fun getHeaderFieldLong(name: String?, default: Long): Long = intercepted.getHeaderFieldLong(name, default)
    override fun getHeaderFieldDate(name: String?, default: Long): Long = intercepted.getHeaderFieldDate(name, default)
    override fun getHeaderFields(): Map<String?, List<String?>?>? = intercepted.getHeaderFields()
    override fun getContent(): Any? = intercepted.getContent()

    /**
     * The cast only changes the array's static element type to match the intercepted method's
     * parameter; the same array object is passed, and its elements are not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getContent(classes: Array<out Class<*>>?): Any? =
        intercepted.getContent(classes as Array<out Class<Any>>?)

    override fun getContentEncoding(): String? = intercepted.getContentEncoding()
    override fun getContentLength(): Int = intercepted.getContentLength()
    override fun getContentLengthLong(): Long = intercepted.getContentLengthLong()
    override fun getContentType(): String? = intercepted.getContentType()
    override fun getDate(): Long = intercepted.getDate()
    override fun getExpiration(): Long = intercepted.getExpiration()
    override fun getLastModified(): Long = intercepted.getLastModified()
    override fun getErrorStream(): InputStream? = intercepted.getErrorStream()
    /**
     * The app reads the response and writes the request body through whatever streams the
     * intercepted connection returns.
     */
    override fun getInputStream(): InputStream? = intercepted.getInputStream()
    override fun getOutputStream(): OutputStream? = intercepted.getOutputStream()
    override fun getPermission(): Permission? = intercepted.getPermission()
    /**
     * Log lines that print this wrapper show the intercepted connection's description instead of
     * the base class's.
     */
    override fun toString(): String = intercepted.toString()
}
